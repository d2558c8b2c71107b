package com.raltatia.sdk.framework;

/**
 * Common part of a connection record: when it was taken, the connectivity state and whether the
 * state was unknown (then nothing else was read).
 */
class TUConnection_Info {
    /**
     * Time the record was taken, in whatever Unix unit the caller passes; nothing here converts
     * it.
     */
    private final long unixTime;
    private final TUConnectivityState connectivityState;
    private final boolean unknown;

    public TUConnection_Info(long unixTime, TUConnectivityState connectivityState, boolean unknown) {
        this.unixTime = unixTime;
        this.connectivityState = connectivityState;
        this.unknown = unknown;
    }
}
