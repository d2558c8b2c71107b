package search

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the app's dependency graph. Maps, coverage and search.
 */
object SearchModule {

    @JvmStatic
    fun create(): Module = module {
    }
}
