/*
 * Selects which network's traffic TrafficStatsSource.getTrafficCount reports, alongside direction
 * and counter type.
 */
package app.stats;

public enum NetworkType {
    CELL,
    WIFI;
}
