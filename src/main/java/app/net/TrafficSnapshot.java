package app.net;

/**
 * As built by TrafficMonitor, these are bytes received and sent since monitoring began.
 */
public final class TrafficSnapshot {
    public long rxBytes;
    public long txBytes;
    /** Held while the counters are read. */
    public final Object lock = new Object();

    public TrafficSnapshot(long j, long j2) {
        this.rxBytes = j;
        this.txBytes = j2;
    }
}
