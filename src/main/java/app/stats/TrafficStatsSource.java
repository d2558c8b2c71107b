/*
 * Supplies traffic counters per SIM slot, as totals, or by network, direction and counter type.
 */
package app.stats;

public interface TrafficStatsSource {
    long getSimPackets(int slot);

    long getSimRxBytes(int slot);

    long getSimTxBytes(int slot);

    long getTotalBytes();

    long getTotalPackets();

    Long getTrafficCount(NetworkType networkType, Direction direction, CounterType counterType);
}
