/*
 * Sends a byte array as a POST body and reports the result as a RequestResult to a single settable
 * UploadListener. upload tags the thread, opens the connection via openConnection3, and applies
 * the method, timeouts and headers. It then streams the body with progress callbacks and maps the
 * status code to Success or EndpointError. Transient connection failures recurse with a higher
 * retry count, and the thread is untagged in finally on every exit. Only errors outside
 * IOException are also sent to the crash reporter.
 */
package app.telephony

import app.crash.CrashReporter
import net.alletec.Uploader
import net.alletec.Uploader.UploadListener
import net.alletec.RequestResult
import net.alletec.ThreadTrafficTagger
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

class HttpUploader(
    private val trafficStatTagger: ThreadTrafficTagger,
    private val crashReporter: CrashReporter
) : Uploader {

    private var callback: UploadListener? = null

    override fun upload(
        url: String,
        data: ByteArray,
        headers: HashMap<String, String>,
        retry: Int
    ) {
        try {
            trafficStatTagger.tagThread(Thread.currentThread())
            val httpURL = openConnection3(url)
            httpURL.apply {
                requestMethod = "POST"
                connectTimeout = 60000
                readTimeout = 60000
                doOutput = true
                doInput = true
                useCaches = false
            }
            headers.entries.forEach {
                httpURL.setRequestProperty(it.key, it.value)
            }
            // A body under 4096 bytes, an empty array included, goes out in one write with a
            // single onProgress call. Larger bodies go in 4096-byte slices with one onProgress per
            // slice. For example, 10000 bytes are written as 4096, 4096 and 1808 bytes, with three
            // onProgress calls.
            BufferedOutputStream(httpURL.outputStream).use { outputBuffer ->
                if (data.size < 4096) {
                    outputBuffer.write(data, 0, data.size)
                    outputBuffer.flush()
                    callback?.onProgress()
                } else {
                    for (i in 0 until data.size step 4096) {
                        val len =
                            if ((i + 4096) <= data.size) {
                                4096
                            } else {
                                data.size - i
                            }
                        outputBuffer.write(data, i, len)
                        outputBuffer.flush()
                        callback?.onProgress()
                    }
                }
            }
            "connection.responseCode: ${httpURL.responseCode}"
            httpURL.disconnect()
            // Any status of 300 or more becomes EndpointError carrying that code, and anything
            // lower becomes Success.
            val uploadResult = if (httpURL.responseCode >= 300) {
                RequestResult.EndpointError(httpURL.responseCode)
            } else {
                RequestResult.Success()
            }
            callback?.onResult(uploadResult)
        } catch (e: Exception) {
            "Fail on uploading to $url"
            when (e) {
                is SocketException, is SocketTimeoutException, is SSLException -> {
                    url.run {
                        "Upload failed for $this"
                    }
                    // Because the test is >= 3, a call starting at 0 makes at most four attempts
                    // before reporting Idle.
                    if (retry >= 3) {
                        callback?.onResult(RequestResult.Idle)
                    } else {
                        val newCount = retry + 1
                        "Upload failed. Retry #$newCount"
                        upload(url, data, headers, newCount)
                    }
                }
                is UnknownHostException -> {
                    callback?.onResult(RequestResult.Idle)
                }
                is IOException -> {
                    callback?.onResult(RequestResult.UnknownError(e))
                }
                else -> {
                    callback?.onResult(RequestResult.UnknownError(e))
                    crashReporter.reportException(e, "Upload failed due to an unhandled error")
                }
            }
        } finally {
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    override fun setCallback(listener: UploadListener) {
        callback = listener
    }

    companion object {
        /**
         * The cast accepts only URLs that open an HttpsURLConnection. Any other URL throws
         * ClassCastException here, and upload reports that as UnknownError and to the crash
         * reporter.
         */
        fun openConnection3(urlString: String): HttpsURLConnection {
            return URL(urlString).openConnection() as HttpsURLConnection
        }
    }
}
