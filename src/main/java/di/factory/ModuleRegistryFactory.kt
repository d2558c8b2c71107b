package di.factory

import android.app.Application
import di.registry.ModuleRegistry

/**
 * Creates the module registry for an Application.
 */
object ModuleRegistryFactory {

    /**
     * Each call gives a new, empty registry.
     */
    @JvmStatic
    fun create(application: Application): ModuleRegistry = ModuleRegistry(application)
}
