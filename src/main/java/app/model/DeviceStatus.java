package app.model;

/**
 * The device state a {@link Snapshot} records.
 */
public class DeviceStatus {
}
