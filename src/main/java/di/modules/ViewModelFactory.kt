/*
 * Builds MapViewModel for Koin by resolving its five dependencies from the scope; any runtime
 * parameters are ignored.
 */
package di.modules

import app.location.LocationRepository
import app.map.MapViewModel
import app.network.LocationLiveData
import app.permissions.PermissionsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import speedtest.ui.ServiceHelper
import ui.MonsterPrefs

object ViewModelFactory : (Scope, ParametersHolder) -> MapViewModel {

    /**
     * Each get throws if the graph has no definition for that type; the argument order must match
     * MapViewModel's constructor.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MapViewModel = MapViewModel(
        scope.get(PermissionsRepository::class),
        scope.get(LocationRepository::class),
        scope.get(LocationLiveData::class),
        scope.get(MonsterPrefs::class),
        scope.get(ServiceHelper::class)
    )
}
