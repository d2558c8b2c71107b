package videotest

import android.content.Context
import android.net.ConnectivityManager
import android.os.HandlerThread
import app.telephony.NetworkStateMonitor
import http.HttpHeaderProvider
import java.util.concurrent.ThreadFactory

/**
 * What a video test's player is built from: the context, network state and info, the HTTP
 * headers, thread sources and the resource getters' shared parts.
 */
class VideoTestFactory(
    val context: Context,
    val networkStateRepository: NetworkStateMonitor,
    val networkClient: HttpHeaderProvider,
    val resourceGetterFactory: ResourceGetterFactory,
    val threadFactory: ThreadFactory
) {
    /**
     * getSystemService may return null. The nullable cast keeps that null instead of throwing, and
     * NetworkInfoProvider then reports NONE.
     */
    val networkInfoSource: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val networkInfoProviderFactory = NetworkInfoProvider.Factory()
    /**
     * Every call makes a new, unstarted thread; the caller must start and quit it.
     */
    val threadProvider: (String) -> HandlerThread = { name -> HandlerThread(name) }
}
