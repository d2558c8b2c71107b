/*
 * Collects NR readings from LG-specific telephony objects by reflection, on top of the shared
 * state mapping in the base class. Service-state updates refresh the status and LG flags
 * reflectively, and take the bearer and frequency range from the service state's text or from the
 * resolver. Signal-strength updates refresh RSRP and RSRQ. The fields hold the latest values
 * between updates and feed the two JSON sections.
 */
package device.telemetry;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import app.device2.DeviceSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class LgNrCellInfo extends CellInfoBase {
    /**
     * All readings stay null until an update fills them. Once the class lookup succeeds, a failed
     * reflective call writes null over the previous value.
     */
    public Boolean is5GAllocated;
    public Boolean isDcNrRestricted;
    public Boolean isEnDcAvailable;
    public Integer nrBearer;
    public Integer nrFrequencyRange;
    public Integer nrRsrp;
    public Integer nrRsrq;
    public Integer nrState;
    public Integer nrStatus;
    public Integer experimentalNrState;

    // Looks the getter up on the class of the LG signal strength object and calls it on that object.
    public static Integer invokeLgSignalGetter(Class cls, SignalStrength signalStrength, String methodName) {
        try {
            Object lgSignalStrength = cls.getMethod("getLGSignalStrength", new Class[0]).invoke(signalStrength, new Object[0]);
            // A null intermediate object or a null return throws NullPointerException, which is
            // caught, so any break in the chain yields null.
            return Integer.valueOf(((Integer) lgSignalStrength.getClass().getMethod(methodName, new Class[0]).invoke(lgSignalStrength, new Object[0])).intValue());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException | NoClassDefFoundError unused) {
            return null;
        }
    }

    public static Boolean invokeBooleanGetter(Object obj, String methodName) {
        try {
            Method method = obj.getClass().getMethod(methodName, new Class[0]);
            // setAccessible lets the call through when the declaring class is not public. A null
            // obj throws NullPointerException inside the try and yields null.
            method.setAccessible(true);
            return Boolean.valueOf(((Boolean) method.invoke(obj, new Object[0])).booleanValue());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException | NoClassDefFoundError unused) {
            return null;
        }
    }

    @Override
    public final void updateSignalStrength(SignalStrength signalStrength) {
        Class cls;
        if (signalStrength != null) {
            try {
                // Class.forName on the runtime class name resolves the concrete class, so getters
                // it adds beyond SignalStrength can be looked up.
                cls = Class.forName(signalStrength.getClass().getName());
            } catch (ClassNotFoundException | NullPointerException unused) {
                cls = null;
            }
            // When the class cannot be resolved, the previous RSRP and RSRQ values are kept rather
            // than cleared.
            if (cls != null) {
                this.nrRsrp = invokeLgSignalGetter(cls, signalStrength, "get5GRsrp");
                this.nrRsrq = invokeLgSignalGetter(cls, signalStrength, "get5GRsrq");
            }
        }
    }

    @Override
    public final void updateServiceState(ServiceState serviceState, String str) {
        Integer frequencyRange;
        if (serviceState != null) {
            // The mapped state is stored before any reflection, so it is updated even when the
            // class lookup below fails.
            this.nrState = getMappedNrState(serviceState, str);
            Class cls = null;
            try {
                cls = Class.forName(serviceState.getClass().getName());
            } catch (ClassNotFoundException unused) {
            }
            if (cls != null) {
                Integer status = null;
                try {
                    Method method = cls.getMethod("getNrStatus", new Class[0]);
                    method.setAccessible(true);
                    // A device without getNrStatus leaves status null, which then overwrites the
                    // previous nrStatus.
                    status = Integer.valueOf(((Integer) method.invoke(serviceState, new Object[0])).intValue());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException | NoClassDefFoundError ignored) {
                }
                this.nrStatus = status;
                Object lgServiceState = null;
                try {
                    try {
                        lgServiceState = cls.getMethod("getLGServiceStateImpl", new Class[0]).invoke(serviceState, new Object[0]);
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | NoClassDefFoundError ignored) {
                    }
                    // If getLGServiceStateImpl is missing or fails, lgServiceState stays null, and
                    // each of the three flags becomes null through the helper's
                    // NullPointerException handling.
                    this.is5GAllocated = invokeBooleanGetter(lgServiceState, "is5GAllocated");
                    this.isDcNrRestricted = invokeBooleanGetter(lgServiceState, "isDcNrRestricted");
                    this.isEnDcAvailable = invokeBooleanGetter(lgServiceState, "isEnDcAvailable");
                } catch (NullPointerException ignored) {
                }
            }
            // The bearer is parsed from the service state's toString text whether or not the class
            // lookup succeeded.
            this.nrBearer = NrStateRegexMatcher.findInt(serviceState.toString(), NrStateRegexMatcher.nrBearerPattern);
            // Frequency range comes from the resolver only on Android 12 or later with a resolver
            // present; otherwise it is parsed from the same text as the bearer.
            if (!this.capabilities.isAndroid12OrLater() || this.nrResolver == null) {
                frequencyRange = NrStateRegexMatcher.findInt(serviceState.toString(), NrStateRegexMatcher.nrFrequencyRangePattern);
            } else {
                frequencyRange = ((LegacyNrResolver) this.nrResolver).getNrFrequencyRange(serviceState);
            }
            this.nrFrequencyRange = frequencyRange;
            NrResolver nrResolver = this.nrResolver;
            if (nrResolver != null) {
                // Without a resolver the experimental state is cleared to null rather than left at
                // its last value.
                this.experimentalNrState = ((LegacyNrResolver) nrResolver).getExperimentalNrState(serviceState);
            } else {
                this.experimentalNrState = null;
            }
        }
    }

    @Override
    public final JSONObject getServiceStateJson() {
        JSONObject json = new JSONObject();
        try {
            // Null fields are dropped by JSONObject.put, so the section lists only the readings
            // that were obtained.
            json.put("nrStatus", this.nrStatus);
            json.put("is5GAllocated", this.is5GAllocated);
            json.put("isDcNrRestricted", this.isDcNrRestricted);
            json.put("isEnDcAvailable", this.isEnDcAvailable);
            json.put("nrState", this.nrState);
            json.put("experimentalNrState", this.experimentalNrState);
            json.put("nrBearer", this.nrBearer);
            json.put("nrFrequencyRange", this.nrFrequencyRange);
        } catch (JSONException unused) {
        }
        return json;
    }

    @Override
    public final JSONObject getSignalStrengthJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("5GRsrp", this.nrRsrp);
            json.put("5GRsrq", this.nrRsrq);
        } catch (JSONException unused) {
        }
        return json;
    }

    public LgNrCellInfo(NrStateRegexMatcher nrStateRegexMatcher, DeviceSdk capabilities, NrResolver nrResolver) {
        super(nrStateRegexMatcher, capabilities, nrResolver);
    }

    @Override
    public final Integer getNrBearer() {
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
