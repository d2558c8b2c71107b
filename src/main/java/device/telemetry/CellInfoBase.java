/*
 * Shared base for the NR cell readers. It resolves the NR state through the matcher, with a
 * resolver fallback, and assembles the subclass's service-state and signal-strength JSON into one
 * string.
 */
package device.telemetry;

import android.annotation.SuppressLint;
import android.telephony.ServiceState;

import app.device2.DeviceSdk;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellInfoBase implements CellInfoSource {
    public DeviceSdk capabilities;
    public NrResolver nrResolver;
    public NrStateRegexMatcher nrStateMapper;

    public abstract JSONObject getServiceStateJson();

    public abstract JSONObject getSignalStrengthJson();

    public CellInfoBase(NrStateRegexMatcher nrStateRegexMatcher, DeviceSdk capabilities, NrResolver nrResolver) {
        this.nrStateMapper = nrStateRegexMatcher;
        this.capabilities = capabilities;
        this.nrResolver = nrResolver;
    }

    // Falls back to the resolver when the matcher yields no non-negative state.
    @SuppressLint("NewApi")
    public final Integer getMappedNrState(ServiceState serviceState, String str) {
        Integer nrState = this.nrStateMapper.resolveNrState(serviceState, str);
        boolean valid = true;
        // Null and negative values both count as no state. For example, -1 from the matcher sends
        // the call to the resolver, whose result is returned even if it is null.
        if (nrState == null || nrState.intValue() < 0) {
            valid = false;
        }
        if (!valid) {
            NrResolver nrResolver = this.nrResolver;
            if (nrResolver != null) {
                return ((LegacyNrResolver) nrResolver).getNrState(serviceState);
            }
        }
        // Without a resolver the matcher's value is returned as is, so -1 or null can reach the
        // caller.
        return nrState;
    }

    @Override
    public final String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            JSONObject signalStrengthJson = getSignalStrengthJson();
            JSONObject serviceStateJson = getServiceStateJson();
            // A section is added only when it is non-empty. JSONObject.put drops a key whose value
            // is null, so a subclass with no readings produces an empty section that is skipped.
            if (serviceStateJson.length() > 0) {
                json.put("ServiceState", serviceStateJson);
            }
            if (signalStrengthJson.length() > 0) {
                json.put("SignalStrength", signalStrengthJson);
            }
        } catch (JSONException unused) {
        }
        if (json.length() == 0) {
            // With neither section present the result is an empty string rather than "{}".
            return "";
        }
        return json.toString();
    }
}
