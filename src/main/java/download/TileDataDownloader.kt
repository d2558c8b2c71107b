package download

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Downloads the data of one coverage tile.
 */
class TileDataDownloader {

    /**
     * Opens [url] and returns its body, or null when the server answers with anything but 200.
     * The URL comes decoded (spaces, '%'), so it is quoted again before it is sent.
     */
    fun download(url: String): InputStream? {
        val parsed = URL(url)
        // The multi-argument URI constructor quotes illegal characters and always quotes '%': "/a
        // b%" is sent as "/a%20b%25". Any fragment is dropped.
        val quoted = URI(parsed.protocol, parsed.authority, parsed.path, parsed.query, null).toURL()
        val connection = quoted.openConnection() as HttpURLConnection
        // Each timeout is 10 s, one for connecting and one for each read.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        // Reading the code sends the request; a network failure throws instead of returning null.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            return null
        }
        // The caller owns the stream and must close it.
        return connection.inputStream
    }
}
