package app.device.state;

/**
 * Nullable device power, standby and foreground queries; DeviceState returns null when a value
 * can't be read.
 */
public interface DeviceStateSource {

    Boolean isDeviceIdleMode();
    Integer getAppStandbyBucket();
    Boolean isAppForeground();
    Boolean isPowerSaveMode();
    Boolean isAppRestricted();
    Boolean isIgnoringBatteryOptimizations();
}
