package exoplayer

/**
 * How a video resource is streamed: a DASH or HLS manifest, or a plain (progressive) file.
 */
enum class MediaSourceType {
    DASH, HLS, PROGRESSIVE
}
