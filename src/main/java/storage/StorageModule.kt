/*
 * Builds a Koin module of singletons, each created on first request and then reused. The database
 * singleton supplies both DAO definitions. ServiceHelper and DeviceIdManager get their arguments
 * resolved by type from the graph.
 */
package storage

import android.content.Context
import deviceid.DeviceIdManager
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import performance.rating.ConfigLoader
import repository.NetworkChecker
import speedtest.ui.ServiceHelper
import ui.MonsterPrefs

/**
 * Koin definitions of the app's dependency graph. Storage: the database, preferences and key-value stores.
 */
object StorageModule {

    @JvmStatic
    fun create(): Module = module {
        single { MonsterPrefs.getInstance() }
        // The !! turns a null database instance into a NullPointerException when this singleton is
        // first resolved.
        single { SpeedTestDatabase.getInstance(androidContext())!! }
        single { get<SpeedTestDatabase>().speedTestDao() }
        single { get<SpeedTestDatabase>().appChoiceDao() }
        single { ServiceHelper(get()) }
        single { ConfigLoader(androidApplication()) }
        single { NetworkChecker() }
        // Its own private preferences file, named key_value_store.
        single { KeyValueRepository(androidContext().getSharedPreferences("key_value_store", Context.MODE_PRIVATE)) }
        single { DeviceIdManager(get(), get()) }
    }
}
