package app.helpers

/**
 * The device-info mapper that [app.storage.StorageSizeCalculator] is given as its memory rounding;
 * the calculator keeps it and calls none of its members, so it has none.
 */
class DeviceInfoMapper
