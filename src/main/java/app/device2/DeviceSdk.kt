package app.device2

import android.os.Build
import scheduling.ScheduledTestConfig

/**
 * The argument is ignored, so callers passing a level for testing still get the running device's
 * level.
 */
class DeviceSdk @JvmOverloads constructor(@Suppress("UNUSED_PARAMETER") sdkLevel: Int = 0) {

    // The level of the running device is always used, whatever value is passed in.
    val sdkInt: Int = Build.VERSION.SDK_INT

    /**
     * Compared as Int, so the configured minimum level is converted before the check.
     */
    val supportsScheduledTestManager = sdkInt >= ScheduledTestConfig.MIN_API_LEVEL_TO_RUN_SCHEDULED_TEST.toInt()

    val hasKitkat: Boolean
        get() = sdkInt >= Build.VERSION_CODES.KITKAT

    fun isJellyBeanMr2OrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2

    fun isLollipopOrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.LOLLIPOP

    fun isMarshmallowOrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.M

    fun isNougatOrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.N

    fun isOreoOrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.O

    fun isPieOrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.P

    fun isAndroid10OrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.Q

    fun isAndroid11OrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.R

    fun isAndroid12OrLater(): Boolean =
            sdkInt >= Build.VERSION_CODES.S
}
