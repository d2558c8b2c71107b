/*
 * Selects the traffic direction passed to TrafficStatsSource.getTrafficCount, alongside network
 * and counter type.
 */
package app.stats;

public enum Direction {
    TX,
    RX;
}
