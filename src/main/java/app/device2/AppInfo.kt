package app.device2

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import apputils.ApiHelper

/**
 * Information about the app: package name, version code and SDK levels.
 */
class AppInfo(context: Application, deviceSdk: DeviceSdk) {

    /**
     * Reads below depend on this field, which is set before any of them runs.
     */
    val context: Context = context

    /**
     * The unique name associated with this application.
     */
    var packageName: String =
        context.packageName

    // A value of -1 means the version code has to be read again.
    fun getVersionCode(): Long {
        // A -1 result from ApiHelper is read again on the next call rather than kept.
        if (versionCode == -1L) {
            versionCode = ApiHelper.getVersionCode(context)
        }
        return versionCode
    }
    /**
     * Declared after getVersionCode but set when the object is built, before any caller can use
     * it.
     */
    private var versionCode = ApiHelper.getVersionCode(context)

    private var targetSdkVersion = ApiHelper.getTargetSdkVersion(context)

    /**
     * These flags depend on the app's target SDK, not the device's level, and are set only once at
     * construction.
     */
    val atLeastAndroid10: Boolean = getTargetSdkVersion() >= Build.VERSION_CODES.Q
    val atLeastAndroid12: Boolean = getTargetSdkVersion() >= Build.VERSION_CODES.S

    // A value of -1 means the target SDK version has to be read again.
    fun getTargetSdkVersion(): Int {
        if (targetSdkVersion == -1) {
            targetSdkVersion = ApiHelper.getTargetSdkVersion(context)
        }
        return targetSdkVersion
    }

    var lastUpdated: Long = -1

    val kotlinVersion: String = KotlinVersion.CURRENT.toString()

    @SuppressLint("NewApi")
    val minSdkVersion: Int? =
        if (deviceSdk.isNougatOrLater) {
            // ApplicationInfo.minSdkVersion exists only from Nougat, so older devices get null.
            context.applicationInfo.minSdkVersion
        } else {
            null
        }
}
