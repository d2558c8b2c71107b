package search

import app.location.LocationRepository
import app.location5.FusedLocationTracker
import app.network.LocationLiveData
import app.permissions.PermissionChecker
import com.google.android.gms.location.LocationServices
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Maps, coverage and search.
 */
object SearchModule {

    @JvmStatic
    fun create(): Module = module {
        single<LocationRepository> {
            FusedLocationTracker(
                LocationServices.getFusedLocationProviderClient(androidContext()),
                PermissionChecker(androidContext())
            )
        }
        factory { LocationLiveData(androidApplication()) }
    }
}
