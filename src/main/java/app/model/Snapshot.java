/*
 * Immutable state snapshot of a timestamp, Settings, a DeviceStatus and a BooleanPair of flags.
 * Only flags and device status have StateSnapshot getters; timestamp and settings are read as
 * public fields.
 */
package app.model;

public final class Snapshot implements StateSnapshot {
    public final long timestamp;
    public final Settings settings;
    public final DeviceStatus deviceState;
    public final BooleanPair flags;

    public Snapshot(long timestamp, Settings settings, DeviceStatus deviceState, BooleanPair flags) {
        this.timestamp = timestamp;
        this.settings = settings;
        this.deviceState = deviceState;
        this.flags = flags;
    }

    @Override
    public final BooleanPair getFlags() {
        return flags;
    }

    @Override
    public final DeviceStatus getDeviceState() {
        return deviceState;
    }
}
