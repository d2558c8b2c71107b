/*
 * Stores two untyped values whose meaning depends on the constructor used. They hold resources and
 * their package, a downloader and fetcher, a cache backend with a synchronized map, or a listener
 * holder and location request. getStringResource works only after the Context constructor, and d
 * only after the listener constructor. With any other constructor, their casts throw
 * ClassCastException.
 */
package app.location

import android.content.Context
import android.content.res.Resources
import app.cache.CacheBackend
import app.location2.ConnectionDetailsFetcher
import com.google.android.gms.location.LocationRequest
import app.location.n
import net.alletec.Downloader
import meteor.test.and.grade.internet.connection.speed.R
import java.util.Collections
import java.util.HashMap

class ServiceHolder : k4.o_2 {

    val primary : Any
    val secondary : Any

    constructor(context: Context) {
        n.j(context)
        this.primary = context.resources
        // The package that holds this resource becomes the lookup package for getStringResource.
        this.secondary = (primary as Resources).getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    fun getStringResource(name: String): String? {
        val identifier = (primary as Resources).getIdentifier(name, "string", secondary as String)
        // getIdentifier returns 0 when no string of that name exists, so an unknown name yields
        // null.
        return if (identifier == 0) null else (primary as Resources).getString(identifier)
    }

    constructor(downloader: Downloader, connectionDetailsFetcher: ConnectionDetailsFetcher) {
        this.primary = downloader
        this.secondary = connectionDetailsFetcher
    }

    constructor(backend: CacheBackend) {
        this.secondary = Collections.synchronizedMap(HashMap<Any, Any>())
        this.primary = backend
    }

    constructor(listenerHolder: x4.r_2, locationRequest: LocationRequest) {
        this.primary = listenerHolder
        this.secondary = locationRequest
    }

    override fun d(client: j4.a_2.e_2, result: Any?) {

        val listenerHolder = primary as x4.r_2
        val locationRequest = secondary as LocationRequest
        val locationClient = client as x4.o0_2
        val taskCompletionSource = result as h5.k_2<*>
        val clientKey: j4.a_2.f_2 = x4.s_2.j
        locationClient.M(listenerHolder, locationRequest, taskCompletionSource)
    }

}
