package com.raltatia.sdk.framework;

import android.telephony.ServiceState;

/**
 * The last service state with the NR state, displayed network and technology read from it.
 */
class TUServiceStateData {
    private final ServiceState serviceState;
    private final TUEnums.NR_STATE nrState;
    private final TUEnums.DisplayedNetwork displayedNetwork;
    private final TUConnectionTechnology technology;

    public TUServiceStateData(ServiceState serviceState, TUEnums.NR_STATE nrState,
            TUEnums.DisplayedNetwork displayedNetwork, TUConnectionTechnology technology) {
        this.serviceState = serviceState;
        this.nrState = nrState;
        this.displayedNetwork = displayedNetwork;
        this.technology = technology;
    }

    /** Connected to NR, as the service state or the displayed network type tells. */
    public boolean isNrStateConnected() {
        // Either source suffices. NONE, LTE_CA, LTE_ADVANCED_PRO and the sentinels count as not
        // connected unless nrState is CONNECTED.
        return nrState == TUEnums.NR_STATE.CONNECTED
                || displayedNetwork == TUEnums.DisplayedNetwork.NR_NSA
                || displayedNetwork == TUEnums.DisplayedNetwork.NR_NSA_MMWAVE
                || displayedNetwork == TUEnums.DisplayedNetwork.NR_ADVANCED;
    }
}
