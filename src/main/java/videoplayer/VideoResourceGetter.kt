package videoplayer

/**
 * Turns a configured resource (a video id) into a playable address, using the platform's URL
 * format; null when it cannot.
 */
interface VideoResourceGetter {
    fun getResource(resource: String, urlFormat: String): VideoResource?
}
