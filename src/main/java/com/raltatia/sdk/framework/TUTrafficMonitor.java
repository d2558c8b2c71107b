package com.raltatia.sdk.framework;

/**
 * Traffic sampling during a throughput test.
 */
final class TUTrafficMonitor {

    /**
     * Never instantiated; the class only holds the listener interface.
     */
    private TUTrafficMonitor() {
    }

    /** Receives each throughput sample as it is taken. */
    interface TrafficMonitorListener {
        void newSample(double sample);
    }
}
