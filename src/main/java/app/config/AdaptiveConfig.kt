/*
 * Groups the tuning values for adaptive playback as immutable fields: durations in milliseconds
 * for raising, lowering and retaining quality, a bandwidth fraction, an overall initial bitrate
 * estimate and one per network type, live offset and speed bounds, and a screen resolution flag.
 * Being Serializable, an instance can be written whole through Java serialization.
 */
package app.config

import java.io.Serializable

data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int,
    val maxDurationForQualityDecreaseMs: Int,
    val minDurationToRetainAfterDiscardMs: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2G: Long,
    val initialBitrateEstimate3G: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5G: Long,
    val initialBitrateEstimate5GNsa: Long,
    val initialBitrateEstimate5GSa: Long,
    val initialBitrateEstimate5GMmWave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
    val ignoreDeviceScreenResolution: Boolean,
    val liveMinPlaybackSpeed: Float,
    val liveMaxPlaybackSpeed: Float
) : Serializable
