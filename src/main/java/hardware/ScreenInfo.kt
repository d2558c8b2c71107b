package hardware

/** Information about the device's screen, part of [app.device2.DeviceInfo]. */
class ScreenInfo
