package di.modules

import app.map.MapViewModel
import app.network.LocationLiveData
import bf.a_2
import configuration.ConfigRepository
import ef.d_2
import location.LocationRepository
import speedtest.ui.ServiceHelper
import ui.MonsterPrefs

object ViewModelFactory : (d_2, a_2) -> MapViewModel {

    /**
     * Each dependency is resolved by type from the scope with no qualifier or parameters, so each
     * must already be registered.
     */
    override fun invoke(scope: d_2, params: a_2): MapViewModel = MapViewModel(
        scope.a(null, ConfigRepository::class, null),
        scope.a(null, LocationRepository::class, null),
        scope.a(null, LocationLiveData::class, null),
        scope.a(null, MonsterPrefs::class, null),
        scope.a(null, ServiceHelper::class, null)
    )
}
