/*
 * Selects which traffic counter TrafficStatsSource.getTrafficCount reads, alongside network type
 * and direction.
 */
package app.stats;

public enum CounterType {
    BYTES,
    PACKETS,
    DROPPED;
}
