/*
 * A data-usage limit in kilobytes and days with an app status mode.
 */
package app.sdk

data class SdkDataUsageLimits(
    val kilobytes: Long = 0,
    val days: Long = 0,
    val appStatusMode: AppStatusMode = DefaultAppVisibility.DEFAULT
)
