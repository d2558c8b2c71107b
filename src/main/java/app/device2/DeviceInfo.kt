/*
 * Bundles the app, hardware, clock, location, permission, memory, storage, language, screen and id
 * sources into one holder; apart from telephony, each constructor argument is kept exactly as
 * given.
 */
package app.device2

import deviceid.DeviceIdManager
import hardware.ScreenInfo
import hardware.StorageInfo
import language.LanguageInfo
import memory.RamInfo
import app.permissions.PermissionChecker
import task.stats.ConfigRepository
import task.stats.DateTimeRepository
import task.stats.LocationRepository
import task.stats.SecureInfoRepository
import telephony.TelephonyFactory
import telephony.TelephonyFactory.Telephony

/**
 * General information about the device and the app.
 */
class DeviceInfo(
    val deviceHardware: DeviceHardware,
    telephonyFactory: TelephonyFactory,
    val parentApplication: AppInfo,
    val dateTimeRepository: DateTimeRepository,
    val installationInfoRepository: DeviceIdManager,
    val configRepository: ConfigRepository,
    val secureInfoRepository: SecureInfoRepository,
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationRepository,
    val sdkLevel: Int,
    val ramInfo: RamInfo,
    val storageInfo: StorageInfo,
    val languageInfo: LanguageInfo,
    val screenInfo: ScreenInfo,
) {

    /**
     * Read from the factory once, when DeviceInfo is built, and kept for this object's life; the
     * property is nullable, so callers must handle a missing telephony.
     */
    val telephony: Telephony? = telephonyFactory.telephony()

}
