package language

/** Information about the device's language settings, part of [app.device2.DeviceInfo]. */
class LanguageInfo
