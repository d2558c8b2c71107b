package com.raltatia.sdk.data.traceroute;

/**
 * Receives the progress of a traceroute started by a {@code traceroute.TracerouteRunner}.
 */
public interface TracerouteListener {
}
