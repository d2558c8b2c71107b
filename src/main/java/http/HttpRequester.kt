/*
 * get and post both go through request, which opens the connection, applies the one timeout to
 * both connect and read, and sets the headers. It then writes any body and reads the answer as
 * text only for a 2xx status. Every path disconnects in finally.
 */
package http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HTTP GET/POST of text for the video resource getters; null when the request fails.
 */
class HttpRequester(private val timeoutMs: Int) {
    fun get(url: String, headers: Map<String, String>): String? = request(url, "GET", headers, null)

    fun post(url: String, headers: Map<String, String>, body: String): String? = request(url, "POST", headers, body)

    private fun request(url: String, method: String, headers: Map<String, String>, body: String?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // Output is enabled only when there is a body; toByteArray sends it as UTF-8.
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode !in 200..299) null
            else connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            // MalformedURLException is an IOException, so a malformed URL also yields null here.
            null
        } finally {
            connection?.disconnect()
        }
    }
}
