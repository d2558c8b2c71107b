/*
 * Answers platform-level questions by comparing the running device's API level with fixed
 * thresholds, so callers branch on named flags instead of raw numbers.
 */
package app.device2

import android.os.Build
import config.ScheduledTestConfig

class DeviceSdk @JvmOverloads constructor(@Suppress("UNUSED_PARAMETER") sdkLevel: Int = 0) {

    // The level of the running device is always used, whatever value is passed in.
    val sdkInt: Int = Build.VERSION.SDK_INT

    /**
     * Computed once at construction, unlike the getters below; toInt() converts the config
     * constant before the comparison.
     */
    val supportsScheduledTestManager = sdkInt >= ScheduledTestConfig.MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST.toInt()

    val hasKitkat: Boolean
        get() = sdkInt >= Build.VERSION_CODES.KITKAT

    val isJellyBeanMr2OrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2

    val isLollipopOrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.LOLLIPOP

    val isMarshmallowOrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.M

    val isNougatOrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.N

    val isOreoOrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.O

    val isPieOrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.P

    val isAndroid10OrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.Q

    val isAndroid11OrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.R

    /**
     * DeviceHardware relies on this flag to guard its Build fields.
     */
    val isAndroid12OrLater: Boolean get() =
            sdkInt >= Build.VERSION_CODES.S
}
