package analytics

import app.remoteconfig.FirebaseRemoteConfigRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import configmapper.FirebaseConfigMapper
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Analytics and remote configuration.
 */
object AnalyticsModule {

    @JvmStatic
    fun create(): Module = module {
        // single: one repository per Koin container, created when it is first requested.
        single { FirebaseRemoteConfigRepository(FirebaseRemoteConfig.getInstance(), FirebaseConfigMapper()) }
    }
}
