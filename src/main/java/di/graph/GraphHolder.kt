package di.graph

import di.registry.ModuleRegistry
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Installs the app's dependency graph: starts Koin with the registered modules and the
 * Application as its Android context.
 */
class GraphHolder {

    fun install(registry: ModuleRegistry) {
        startKoin {
            androidContext(registry.application)
            modules(registry.modules)
        }
    }

    companion object {
        @JvmField
        val instance = GraphHolder()
    }
}
