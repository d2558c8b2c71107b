package storage

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Storage: the database, preferences and key-value stores.
 */
object StorageModule {

    @JvmStatic
    fun create(): Module = module {
    }
}
