package device.telemetry;

/**
 * Whether the device is locked and its screen on; null when unknown.
 */
public interface DeviceLockState {
    Boolean isKeyguardLocked();

    Boolean isScreenInteractive();
}
