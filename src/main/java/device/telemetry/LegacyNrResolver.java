package device.telemetry;

import android.telephony.ServiceState;

/**
 * An NR resolver for platform versions where the NR state, its experimental variant and the
 * frequency range are read through ServiceState's hidden members.
 */
public interface LegacyNrResolver extends NrResolver {
    /**
     * Each reads one value from the given ServiceState; boxed so an absent value can be null.
     */
    Integer getNrState(ServiceState serviceState);

    Integer getExperimentalNrState(ServiceState serviceState);

    Integer getNrFrequencyRange(ServiceState serviceState);
}
