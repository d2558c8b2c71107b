package hardware

/** Information about the device's storage, part of [app.device2.DeviceInfo]. */
class StorageInfo
