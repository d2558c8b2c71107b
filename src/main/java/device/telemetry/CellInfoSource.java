/*
 * Declares a source fed with service-state and signal-strength updates that exposes derived NR
 * values and a JSON summary.
 */
package device.telemetry;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

public interface CellInfoSource {
    Integer getNrBearer();

    Integer getNrStatus();

    Integer getNrState();

    Integer getNrFrequencyRange();

    String toJsonString();

    void updateSignalStrength(SignalStrength signalStrength);

    void updateServiceState(ServiceState serviceState, String str);
}
