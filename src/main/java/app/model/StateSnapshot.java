package app.model;

/**
 * Read side of a {@link Snapshot}: its flags and the device state it was taken with.
 */
public interface StateSnapshot {
    /**
     * The flag pair recorded in the snapshot.
     */
    BooleanPair getFlags();

    DeviceStatus getDeviceState();
}
