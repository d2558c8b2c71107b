package videotest

/**
 * Where a headless video test's video comes from, with the platform name its results carry.
 */
enum class VideoRoutine(val platformName: String) {
    YOUTUBE("YOUTUBE"),
    FACEBOOK("FACEBOOK"),
    NETFLIX("NETFLIX"),
    RALTATIA("RALTATIA"),
    CLOUDFRONT("CLOUDFRONT"),
    CLOUDFLARE("CLOUDFLARE"),
    GOOGLECLOUD("GOOGLECLOUD"),
    AKAMAI("AKAMAI"),
    UNKNOWN("UNKNOWN");

    /**
     * fromName matches constant names exactly and is case-sensitive. For example, "youtube" gives
     * UNKNOWN.
     */
    companion object {
        /** The routine named [name]; UNKNOWN for any other name. */
        @JvmStatic
        fun fromName(name: String): VideoRoutine = values().firstOrNull { it.name == name } ?: UNKNOWN
    }
}
