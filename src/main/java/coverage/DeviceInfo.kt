/*
 * Plain value holder for app version, device identity, type and API level.
 */
package coverage

data class DeviceInfo(
    val versionCode: String,
    val deviceId: String,
    val deviceType: String,
    val apiLevel: Int
)
