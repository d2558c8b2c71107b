package di.modules

import bf.a_2
import ef.d_2
import ui.MapMarkerManager

object RepositoryFactory : (d_2, a_2) -> MapMarkerManager {

    /**
     * The marker manager gets a single dependency resolved from the scope.
     */
    override fun invoke(scope: d_2, params: a_2): MapMarkerManager = MapMarkerManager(r4.a_2.e(scope))
}
