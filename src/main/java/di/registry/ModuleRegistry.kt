package di.registry

import android.app.Application
import org.koin.core.module.Module

/**
 * The Koin modules the app registers at start, with the Application they run in.
 */
class ModuleRegistry(val application: Application) {

    val modules = mutableListOf<Module>()

    fun register(vararg modules: Module) {
        // Order is kept and duplicates are not removed.
        this.modules.addAll(modules)
    }
}
