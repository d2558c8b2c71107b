package net

import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens HTTP connections with the given timeout.
 */
class HttpConnectionProvider(private val timeoutMs: Int) {
    /**
     * The same timeout applies to connecting and to each read; 0 means no limit. Not yet connected
     * when returned.
     */
    fun open(url: String): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = timeoutMs
        readTimeout = timeoutMs
    }
}
