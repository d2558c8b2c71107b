/*
 * Collects NR readings by calling optional getters on the service-state and signal-strength
 * objects through reflection, alongside the base class's state mapping. Service-state updates
 * refresh the mapped and experimental NR states and six status values; signal-strength updates
 * refresh the 5G level. The latest values stay in fields until the next update and feed the two
 * JSON sections.
 */
package device.telemetry;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import app.device2.DeviceSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class NrCellInfo extends CellInfoBase {
    public Integer endcStatus;
    public Integer fiveGStatus;
    public Integer nr5gLevel;
    public Integer nrBearer;
    public Integer nrFrequencyRange;
    public Integer nrState;
    public Integer nrStatus;
    public Integer restrictDcnrStatus;
    public Integer experimentalNrState;

    /**
     * A missing method, a failed call, or a null return that fails unboxing all yield null instead
     * of an exception.
     */
    public static Integer invokeIntGetter(Class cls, ServiceState serviceState, String methodName) {
        try {
            Method method = cls.getMethod(methodName, new Class[0]);
            method.setAccessible(true);
            return Integer.valueOf(((Integer) method.invoke(serviceState, new Object[0])).intValue());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException | NoClassDefFoundError unused) {
            return null;
        }
    }

    @Override
    public final void updateSignalStrength(SignalStrength signalStrength) {
        if (signalStrength != null) {
            Class cls = null;
            try {
                cls = Class.forName(signalStrength.getClass().getName());
            } catch (ClassNotFoundException unused) {
            }
            // If the class cannot be resolved, the previous level is left untouched.
            if (cls != null) {
                // The level is cleared before the attempt, so a failed lookup leaves null rather
                // than the previous level.
                this.nr5gLevel = null;
                try {
                    Method method = cls.getMethod("getNr5gLevel", new Class[0]);
                    method.setAccessible(true);
                    this.nr5gLevel = Integer.valueOf(((Integer) method.invoke(signalStrength, new Object[0])).intValue());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException | NoClassDefFoundError ignored) {
                }
            }
        }
    }

    @Override
    public final void updateServiceState(ServiceState serviceState, String str) {
        if (serviceState != null) {
            // The mapped state and the experimental state are set before the class lookup, so both
            // refresh even when it fails.
            this.nrState = getMappedNrState(serviceState, str);
            NrResolver nrResolver = this.nrResolver;
            Class cls = null;
            if (nrResolver != null) {
                this.experimentalNrState = ((LegacyNrResolver) nrResolver).getExperimentalNrState(serviceState);
            } else {
                this.experimentalNrState = null;
            }
            try {
                cls = Class.forName(serviceState.getClass().getName());
            } catch (ClassNotFoundException unused) {
            }
            // Each getter is tried independently, so a device may supply some of the six values
            // and null for the rest. An unresolved class leaves all six at their previous values.
            if (cls != null) {
                this.nrBearer = invokeIntGetter(cls, serviceState, "getNrBearerStatus");
                this.nrFrequencyRange = invokeIntGetter(cls, serviceState, "getNrFrequencyRange");
                this.nrStatus = invokeIntGetter(cls, serviceState, "getNrStatus");
                this.fiveGStatus = invokeIntGetter(cls, serviceState, "get5gStatus");
                this.endcStatus = invokeIntGetter(cls, serviceState, "getEndcStatus");
                this.restrictDcnrStatus = invokeIntGetter(cls, serviceState, "getRestrictDcnrStatus");
            }
        }
    }

    @Override
    public final JSONObject getServiceStateJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops null values, so only values actually read appear here, and
            // toJsonString omits the section if all of them are null.
            json.put("nrBearer", this.nrBearer);
            json.put("nrFrequencyRange", this.nrFrequencyRange);
            json.put("nrStatus", this.nrStatus);
            json.put("5GStatus", this.fiveGStatus);
            json.put("endcStatus", this.endcStatus);
            json.put("restrictDcnrStatus", this.restrictDcnrStatus);
            json.put("nrState", this.nrState);
            json.put("experimentalNrState", this.experimentalNrState);
        } catch (JSONException unused) {
        }
        return json;
    }

    @Override
    public final JSONObject getSignalStrengthJson() {
        JSONObject json = new JSONObject();
        try {
            // The signal section holds at most this one key, present only when a level was read.
            json.put("5GLevel", this.nr5gLevel);
        } catch (JSONException unused) {
        }
        return json;
    }

    public NrCellInfo(NrStateRegexMatcher nrStateRegexMatcher, DeviceSdk capabilities, NrResolver nrResolver) {
        super(nrStateRegexMatcher, capabilities, nrResolver);
    }

    @Override
    public final Integer getNrBearer() {
        // The getters return the values stored by the last update without recomputing them.
        return this.nrBearer;
    }

    @Override
    public final Integer getNrStatus() {
        return this.nrStatus;
    }

    @Override
    public final Integer getNrState() {
        return this.nrState;
    }

    @Override
    public final Integer getNrFrequencyRange() {
        return this.nrFrequencyRange;
    }
}
