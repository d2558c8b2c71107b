package parsing

import java.io.IOException
import java.net.HttpURLConnection

/**
 * Reads a connection's response body as text; null when the request failed.
 */
class ResponseParser {
    fun parse(connection: HttpURLConnection): String? = try {
        // Only 2xx bodies are read.
        if (connection.responseCode !in 200..299) null else connection.inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    } finally {
        // Disconnects in every case, including after a non-2xx code or a read error.
        connection.disconnect()
    }
}
