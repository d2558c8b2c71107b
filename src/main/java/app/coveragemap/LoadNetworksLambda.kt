/*
 * Loads the city list on the IO dispatcher, then sends it as an UpdateCitiesList state from the
 * calling coroutine's context.
 */
package app.coveragemap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadNetworksLambda(
    private val viewModel: CoverageMapViewModel
) {
    suspend operator fun invoke() {
        val list = withContext(Dispatchers.IO) {
            viewModel.cityRepository.getCities()
        }
        viewModel.sendState(CoverageMapUiStateUpdate.UpdateCitiesList(list))
    }
}
