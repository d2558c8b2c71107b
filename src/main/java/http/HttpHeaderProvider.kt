package http

/**
 * Headers every video test request sends (e.g. the user agent).
 */
class HttpHeaderProvider(private val userAgent: String?) {
    /**
     * Without a user agent no header is sent at all, rather than an empty one.
     */
    fun headers(): Map<String, String> = if (userAgent == null) emptyMap() else mapOf("User-Agent" to userAgent)
}
