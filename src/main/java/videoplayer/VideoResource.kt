package videoplayer

/**
 * The address a video test plays; blank when resolving it failed.
 */
open class VideoResource(val url: String) {
    fun hasUrl(): Boolean = url.isNotBlank()

    override fun toString(): String = "VideoResource(url=$url)"
}
