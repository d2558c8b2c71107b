/*
 * Holds kilobytes, days and an app status mode; the counts default to zero.
 */
package app.config2

import app.sdk.AppStatusMode
import app.sdk.DefaultAppVisibility

data class DataUsageLimits(
    val kilobytes: Long = 0,
    val days: Long = 0,
    val appStatusMode: AppStatusMode = DefaultAppVisibility.DEFAULT
)
