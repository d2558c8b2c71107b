package di.graph

import di.registry.ModuleRegistry
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Installs the app's dependency graph: starts Koin with the registered modules and the
 * Application as its Android context. A graph installed before, by an earlier Application in the
 * same process (as under a test host), is stopped first.
 */
class GraphHolder {

    fun install(registry: ModuleRegistry) {
        // startKoin throws when a graph is already running, so an earlier one is stopped first.
        if (GlobalContext.getOrNull() != null) {
            stopKoin()
        }
        startKoin {
            androidContext(registry.application)
            // The list is read once here; modules registered after install do not reach the
            // running graph.
            modules(registry.modules)
        }
    }

    companion object {
        /**
         * A field, so Java reads it as GraphHolder.instance.
         */
        @JvmField
        val instance = GraphHolder()
    }
}
