package videotest

import app.telephony.NetworkStateMonitor
import http.HttpHeaderProvider
import http.HttpRequester

/**
 * What the video resource getters share: the network state, the HTTP client and its headers.
 */
class ResourceGetterFactory(
    val networkStateRepository: NetworkStateMonitor,
    val httpRequester: HttpRequester,
    val headerProvider: HttpHeaderProvider
)
