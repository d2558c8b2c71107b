/*
 * Pairs a cumulative traffic snapshot with milliseconds elapsed since the session start.
 */
package app.net;

public final class TrafficSample {
    public TrafficSnapshot traffic;
    public long timestamp;

    public TrafficSample(TrafficSnapshot trafficSnapshot, long j) {
        this.traffic = trafficSnapshot;
        this.timestamp = j;
    }
}
