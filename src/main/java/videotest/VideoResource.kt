package videotest

/**
 * The address a video test plays, how long to play it (ms, 0 for the whole video) and the routine
 * (platform) it came from; the address is blank when resolving it failed.
 */
open class VideoResource @JvmOverloads constructor(
    val url: String,
    val durationMs: Long = 0L,
    val routine: VideoRoutine = VideoRoutine.UNKNOWN
) {
    /** Identifies the played resource in results. */
    val id: String get() = url

    /**
     * Whitespace-only addresses count as missing too.
     */
    fun hasUrl(): Boolean = url.isNotBlank()

    override fun toString(): String = "VideoResource(url=$url, durationMs=$durationMs, routine=$routine)"
}
