/*
 * Builds the MapMarkerManager for Koin from the scope's Android context and ignores any passed
 * parameters.
 */
package di.modules

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ui.MapMarkerManager

object RepositoryFactory : (Scope, ParametersHolder) -> MapMarkerManager {

    override fun invoke(scope: Scope, params: ParametersHolder): MapMarkerManager = MapMarkerManager(scope.androidContext())
}
