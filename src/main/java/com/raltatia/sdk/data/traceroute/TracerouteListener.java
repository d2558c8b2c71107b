package com.raltatia.sdk.data.traceroute;

/**
 * Told each hop of a traceroute as it answers, and how the run ended.
 */
public interface TracerouteListener {
    /**
     * @param hop the hop number (the TTL the probe was sent with), from 1
     * @param ip the address that answered, or null when nothing answered in time
     * @param rttMs the round trip in milliseconds, or -1 when the hop did not say
     */
    void onHop(int hop, String ip, double rttMs);

    /** The run ended: the destination answered, or the hop limit or test timeout was reached. */
    void onFinished(boolean reachedDestination);

    /**
     * Called when the run fails; message describes the failure.
     */
    void onError(String message);
}
