/*
 * Declares a Koin module with one shared MapMarkerManager and a new MapViewModel on each request.
 */
package di.modules

import app.map.MapViewModel
import org.koin.dsl.module
import ui.MapMarkerManager

object ModuleHolder {

    @JvmStatic
    val module = module {

        single<MapMarkerManager>(definition = RepositoryFactory)

        factory<MapViewModel>(definition = ViewModelFactory)
    }
}
