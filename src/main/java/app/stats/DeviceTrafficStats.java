package app.stats;

import android.net.TrafficStats;

/**
 * {@link TrafficStatsSource} over the platform's {@link TrafficStats} counters since boot. The
 * platform keeps one set of mobile counters (the active data SIM), so every slot reads them; Wi-Fi
 * is what the device moved beyond the mobile counters. Dropped packets are not counted (null).
 */
public final class DeviceTrafficStats implements TrafficStatsSource {

    @Override
    public long getSimPackets(int slot) {
        // The slot is ignored: every slot returns the same sum of mobile RX and TX packets.
        return TrafficStats.getMobileRxPackets() + TrafficStats.getMobileTxPackets();
    }

    @Override
    public long getSimRxBytes(int slot) {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getSimTxBytes(int slot) {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public long getTotalBytes() {
        // These counters run since boot and cover every interface.
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getTotalPackets() {
        return TrafficStats.getTotalRxPackets() + TrafficStats.getTotalTxPackets();
    }

    @Override
    public Long getTrafficCount(NetworkType networkType, Direction direction, CounterType counterType) {
        boolean rx = direction == Direction.RX;
        long mobile;
        long total;
        if (counterType == CounterType.BYTES) {
            mobile = rx ? TrafficStats.getMobileRxBytes() : TrafficStats.getMobileTxBytes();
            total = rx ? TrafficStats.getTotalRxBytes() : TrafficStats.getTotalTxBytes();
        } else if (counterType == CounterType.PACKETS) {
            mobile = rx ? TrafficStats.getMobileRxPackets() : TrafficStats.getMobileTxPackets();
            total = rx ? TrafficStats.getTotalRxPackets() : TrafficStats.getTotalTxPackets();
        } else {
            // Any other counter type, such as dropped packets, is not counted.
            return null;
        }
        // UNSUPPORTED on either counter gives null instead of a meaningless difference.
        if (mobile == TrafficStats.UNSUPPORTED || total == TrafficStats.UNSUPPORTED) {
            return null;
        }
        // Anything that is not mobile counts as Wi-Fi. For example, 5000 total bytes and 1200
        // mobile bytes give 3800 for Wi-Fi.
        return networkType == NetworkType.CELL ? mobile : total - mobile;
    }
}
