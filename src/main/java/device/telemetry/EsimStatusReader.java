/*
 * Reports eUICC state from EuiccManager, namely the eUICC OS version and whether eUICC is enabled,
 * and defines value equality over its three collaborators. Both queries return null when no
 * EuiccManager was supplied.
 */
package device.telemetry;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import app.device2.DeviceSdk;

public final class EsimStatusReader {
    public final EuiccManager euiccManager;
    public TelephonyManager telephonyManager;
    public DeviceSdk capabilities;

    public EsimStatusReader(EuiccManager euiccManager, TelephonyManager telephonyManager, DeviceSdk capabilities) {
        this.euiccManager = euiccManager;
        this.telephonyManager = telephonyManager;
        this.capabilities = capabilities;
    }

    @SuppressLint("NewApi")
    public final String getOsVersion() {
        EuiccManager euiccManager = this.euiccManager;
        if (euiccManager == null) {
            return null;
        }
        // getEuiccInfo can itself return null, which is passed on as a null version instead of
        // failing.
        EuiccInfo euiccInfo = euiccManager.getEuiccInfo();
        if (euiccInfo == null) {
            return null;
        }
        return euiccInfo.getOsVersion();
    }

    @SuppressLint("NewApi")
    public final Boolean isEnabled() {
        EuiccManager euiccManager = this.euiccManager;
        if (euiccManager != null) {
            // The platform boolean is boxed so it can share the null-for-unknown convention of the
            // other reader methods.
            return Boolean.valueOf(euiccManager.isEnabled());
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EsimStatusReader esimStatusReader = (EsimStatusReader) obj;
        EuiccManager euiccManager = this.euiccManager;
        // Each field is compared null-safely: two nulls match, a null against a non-null does not,
        // and otherwise the field's own equals decides.
        if (euiccManager == null ? euiccManager != esimStatusReader.euiccManager : !euiccManager.equals(esimStatusReader.euiccManager)) {
            return false;
        }
        TelephonyManager telephonyManager = this.telephonyManager;
        if (telephonyManager == null ? telephonyManager != esimStatusReader.telephonyManager : !telephonyManager.equals(esimStatusReader.telephonyManager)) {
            return false;
        }
        DeviceSdk deviceSdk = this.capabilities;
        DeviceSdk otherDeviceSdk = esimStatusReader.capabilities;
        // This last check sets a flag rather than returning early, but it yields the same outcome
        // as the checks above.
        if (deviceSdk == null ? otherDeviceSdk != null : !deviceSdk.equals(otherDeviceSdk)) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        EuiccManager euiccManager = this.euiccManager;
        int i = 0;
        // Fields are combined as (e * 31 + t) * 31 + c, with a null field contributing 0. For
        // example, all three null give 0, and e=1, t=2, c=3 give (31 + 2) * 31 + 3 = 1026.
        int hashCode = (euiccManager != null ? euiccManager.hashCode() : 0) * 31;
        TelephonyManager telephonyManager = this.telephonyManager;
        int combined = (hashCode + (telephonyManager != null ? telephonyManager.hashCode() : 0)) * 31;
        DeviceSdk deviceSdk = this.capabilities;
        if (deviceSdk != null) {
            i = deviceSdk.hashCode();
        }
        return combined + i;
    }
}
