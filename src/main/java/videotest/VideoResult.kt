package videotest

/**
 * What a headless video test measured so far: when playback started, how long loading and
 * buffering took, the resource and routine, the host and address played from and how long it
 * played (ms).
 */
data class VideoResult(
    val startedAt: Long,
    val loadTime: Long,
    val bufferTime: Long,
    val uniqueId: String,
    val routine: VideoRoutine,
    val firstKey: String,
    val secondKey: String,
    val duration: Long
)
