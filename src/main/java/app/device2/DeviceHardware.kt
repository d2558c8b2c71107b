/*
 * Exposes four Build hardware strings that exist only from Android 12; each getter asks DeviceSdk
 * first and returns null on older devices.
 */
package app.device2

import android.annotation.SuppressLint
import android.os.Build

/**
 * Device hardware information - not available below particular SDK levels.
 */
class DeviceHardware(val deviceSdk: DeviceSdk) {

    /**
     * Lint cannot see the level check inside DeviceSdk, hence the suppression on each getter.
     */
    @SuppressLint("NewApi")
    fun getOdmSku(): String? =
        if (deviceSdk.isAndroid12OrLater) Build.ODM_SKU else null

    @SuppressLint("NewApi")
    fun getSku(): String? =
        if (deviceSdk.isAndroid12OrLater) Build.SKU else null

    @SuppressLint("NewApi")
    fun getSocManufacturer(): String? =
        if (deviceSdk.isAndroid12OrLater) Build.SOC_MANUFACTURER else null

    @SuppressLint("NewApi")
    fun getSocModel(): String? =
        if (deviceSdk.isAndroid12OrLater) Build.SOC_MODEL else null
}
