package memory

/** Information about the device's memory (RAM), part of [app.device2.DeviceInfo]. */
class RamInfo
