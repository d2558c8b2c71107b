/*
 * Performs blocking HTTP GET downloads and reports the outcome as a RequestResult to a single
 * settable DownloadListener. download tags the calling thread for traffic accounting and opens the
 * connection through openConnection2. It then either reports a 304 directly or reads the body
 * through readResponse, which sends progress to the same listener. Connection-level failures call
 * download again with a higher retry count, and the thread is untagged in finally on every exit
 * path. Results are dropped when no listener has been set.
 */
package app.telephony

import net.alletec.Downloader
import net.alletec.Downloader.DownloadListener
import net.alletec.RequestResult
import net.alletec.ThreadTrafficTagger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

class HttpDownloader(
    private val trafficStatTagger: ThreadTrafficTagger
) : Downloader {

    private var callback: DownloadListener? = null

    override fun download(
        url: String,
        headers: HashMap<String, String>,
        retry: Int
    ) {
        try {
            trafficStatTagger.tagThread(Thread.currentThread())
            val httpURL = openConnection2(url, headers)
            // A 304 answer is reported as Loading, and no body is read.
            if (httpURL.responseCode == 304) {
                callback?.onResult(RequestResult.Loading)
            } else {
                // HttpURLConnection.getInputStream throws for status codes of 400 and above, so
                // those responses end in the UnknownError branch instead of Success.
                val stream = readResponse(httpURL)
                callback?.onResult(RequestResult.Success(stream.toByteArray()))
            }
        } catch (e: Exception) {
            when (e) {
                is SocketException, is SocketTimeoutException,
                is SSLException, is ConnectException -> {
                    url.run {
                        "Download failed for $this"
                    }
                    // A failure at count 3 gives up with Idle, and lower counts recurse with the
                    // count plus one. A call that starts at 0 therefore makes at most four
                    // attempts.
                    if (retry == 3) {
                        callback?.onResult(RequestResult.Idle)
                    } else {
                        val newCount = retry + 1
                        "Download failed. Retry #$newCount"
                        download(url, headers, newCount)
                    }
                }
                is UnknownHostException, is NoRouteToHostException -> {
                    callback?.onResult(RequestResult.Idle)
                }
                else -> {
                    callback?.onResult(RequestResult.UnknownError(e))
                }
            }
        } finally {
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    override fun setCallback(listener: DownloadListener) {
        callback = listener
    }

    private fun readResponse(connection: HttpURLConnection): ByteArrayOutputStream {
        val outputBuffer = ByteArrayOutputStream()
        var inputBuffer: BufferedInputStream? = null
        val buffer = ByteArray(1024)
        var bytesRead = 0
        try {
            inputBuffer = BufferedInputStream(connection.inputStream)
            val total: Int = inputBuffer.available()
            // Reads until read returns -1. onProgress gets the running byte total after every
            // read, including the final -1 read, so the last total is reported twice.
            do {
                bytesRead = inputBuffer.read(buffer)
                if (bytesRead > 0) {
                    outputBuffer.write(buffer, 0, bytesRead)
                }
                callback?.onProgress(outputBuffer.size())

            } while (bytesRead != -1)
        } finally {
            // The stream is closed even when a read throws, but disconnect below runs only after a
            // complete read.
            inputBuffer?.close()
        }
        connection.disconnect()
        return outputBuffer
    }

    companion object {
        fun openConnection2(urlString: String, headers: HashMap<String, String>): HttpURLConnection {
            val httpURL = if (urlString.startsWith("https")) {
                URL(urlString).openConnection() as HttpsURLConnection
            } else {
                URL(urlString).openConnection() as HttpURLConnection
            }
            httpURL.apply {
                // Headers and timeouts must be applied before connect below, because
                // HttpURLConnection rejects request properties once it is connected. Each timeout
                // is 60000 ms, or one minute.
                requestMethod = "GET"
                connectTimeout = 60000
                readTimeout = 60000
                headers.entries.forEach { item ->
                    setRequestProperty(item.key, item.value)
                }
            }
            httpURL.connect()
            return httpURL
        }
    }
}
