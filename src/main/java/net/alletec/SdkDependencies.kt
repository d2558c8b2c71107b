/*
 * Bundles the repositories, device information and helper components that the code receives as one
 * constructor argument. Every dependency is a read-only property fixed at construction. The only
 * mutable state is cellInfoSource, which stays null until something assigns it.
 */
package net.alletec

import app.device2.AppInfo
import app.device2.DeviceHardware
import app.device2.DeviceSdk
import device.telemetry.CellInfoSource
import telephony.TelephonyFactory
import player.dependency.DependencyVersionProvider
import checker.DependenciesChecker
import task.stats.BooleanSettingRepository
import task.stats.ConfigRepository
import task.stats.LocationRepository
import task.stats.SecureInfoRepository
import deviceid.DeviceIdManager

class SdkDependencies(
        val privacyRepository: BooleanSettingRepository,
        val secureInfoRepository: SecureInfoRepository,
        val configRepository: ConfigRepository,
        val deviceSdk: DeviceSdk,
        val deviceHardware: DeviceHardware,
        val installationInfoRepository: DeviceIdManager,
        val parentApplication: AppInfo,
        val telephonyFactory: TelephonyFactory,
        val locationRepository: LocationRepository,
        val dependencyVersion: DependencyVersionProvider,
        val dependenciesChecker: DependenciesChecker) {

    /**
     * Fixed string exposed to callers that need the SDK version code.
     */
    val sdkVersionCode = "84.3.1"

    var cellInfoSource: CellInfoSource? = null
}
