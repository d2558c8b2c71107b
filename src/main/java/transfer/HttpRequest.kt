package transfer

import java.net.HttpURLConnection
import java.net.URL

/**
 * The server a transfer test talks to; each worker opens its own connection to it.
 */
open class HttpRequest(val url: String) {
    /**
     * Each call opens a new connection; subclasses may change how.
     */
    open fun openConnection(): HttpURLConnection = URL(url).openConnection() as HttpURLConnection
}
