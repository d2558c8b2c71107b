/*
 * Builds the Koin module that wires the coverage map, its tile pipeline, and location and
 * permission services. Most definitions are singletons created on first request. The
 * TileUrlBuilder reads optional Koin properties to point at another coverage server, and the city
 * and network repositories take their base URL from that same builder. The view model and the
 * location source are factories, so each request gets a new instance.
 */
package search

import android.app.Application
import android.os.Build
import android.provider.Settings
import app.coveragemap.CoverageMapViewModel
import app.device2.DeviceSdk
import app.location.LocationRepository
import app.location5.FusedLocationTracker
import app.network.LocationLiveData
import app.permissions.PermissionChecker
import app.permissions.PermissionsManager
import app.permissions.PermissionsRepository
import app.tiles.CoverageTileProvider
import coverage.DeviceInfo
import coverage.NetworkIdListMapper
import coverage.NetworkLabelMapper
import coverage.TileBitmapProcessor
import coverage.TileUrlBuilder
import coverage.data.CityRepository
import coverage.data.NetworksRepository
import com.google.android.gms.location.LocationServices
import download.TileDataDownloader
import org.koin.android.ext.koin.androidContext
import performance.rating.ConfigLoader
import ui.MonsterPrefs
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Maps, coverage and search.
 */
object SearchModule {

    /** Koin property naming the coverage server's host:port/ (a run points it at its own server). */
    const val TILES_AUTHORITY = "coverage_tiles_authority"

    /** Koin property naming the coverage server's scheme, read with [TILES_AUTHORITY]. */
    const val TILES_SCHEME = "coverage_tiles_scheme"

    /**
     * Lets Java call this as a static method, SearchModule.create().
     */
    @JvmStatic
    fun create(): Module = module {
        // Built once per Koin container, on first request; a null ANDROID_ID becomes an empty
        // string.
        single {
            val context = androidContext()
            DeviceInfo(
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString(),
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "",
                Build.MODEL,
                Build.VERSION.SDK_INT
            )
        }
        single {
            // Without TILES_AUTHORITY, the builder is made from DeviceInfo alone; with it, the
            // scheme comes from TILES_SCHEME, or "http" when that property is unset.
            val authority = getPropertyOrNull<String>(TILES_AUTHORITY)
            if (authority == null) {
                TileUrlBuilder(get())
            } else {
                TileUrlBuilder(get(), getProperty(TILES_SCHEME, "http"), authority)
            }
        }
        single { TileDataDownloader() }
        single { TileBitmapProcessor(get()) }
        single { CoverageTileProvider(get(), get(), get()) }
        // Both repositories read baseUrl from the single TileUrlBuilder, so a server override
        // applies to them as well as to the tiles.
        single { CityRepository(get<TileUrlBuilder>().baseUrl) }
        single { NetworksRepository(get<TileUrlBuilder>().baseUrl) }
        single { NetworkLabelMapper() }
        single { NetworkIdListMapper() }
        // A factory, so each injection point gets a new view model rather than a shared one.
        factory {
            CoverageMapViewModel(
                get(), get(), get(), get<NetworkLabelMapper>(), get<NetworkIdListMapper>(), get(), get(), get()
            )
        }
        single<PermissionsRepository> { PermissionsManager(androidContext(), DeviceSdk()) }
        // The cast requires androidContext to be the Application itself; any other context makes
        // it throw ClassCastException.
        single { LocationLiveData(androidContext() as Application) }
        // Reuses the instance returned by getInstance, so Koin and direct callers share it.
        single { MonsterPrefs.getInstance() }
        single { ConfigLoader(androidContext() as Application) }
        // Each map screen sets its own listener, so each gets its own location source.
        factory<LocationRepository> {
            FusedLocationTracker(
                LocationServices.getFusedLocationProviderClient(androidContext()),
                PermissionChecker(androidContext())
            )
        }
    }
}
