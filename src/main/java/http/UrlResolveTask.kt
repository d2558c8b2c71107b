package http

import android.net.Uri
import android.os.AsyncTask
import videoplayer.UrlResolvedCallback
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Looks up the address of the video URL's host off the main thread and hands both to the callback.
 */
@Suppress("DEPRECATION")
class UrlResolveTask(private val callback: UrlResolvedCallback) : AsyncTask<String, Void, Unit>() {
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg urls: String) {
        val host = Uri.parse(urls[0]).host ?: ""
        try {
            // Both callbacks run on the background thread; a failed lookup reports only the host.
            callback.onUrlResolved(host, InetAddress.getByName(host).hostAddress ?: "")
        } catch (e: UnknownHostException) {
            callback.onUrlResolveFailed(host)
        }
    }
}
