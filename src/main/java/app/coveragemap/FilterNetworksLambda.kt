package app.coveragemap

import coverage.NetworkQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterNetworksLambda(
    private val viewModel: CoverageMapViewModel,
    private val params: NetworkQueryParams
) {
    suspend operator fun invoke() {
        val query = params.copy(
            networkTypes = viewModel.networkTypeRequestMapper.convert(viewModel.filterSettings)
        )
        val list = withContext(Dispatchers.IO) {
            viewModel.networksRepository.fetchNetworks(query)
        }
        list.toString()
        // All previous entries, including the "all operators" entry (id 0), are dropped before the fetched list is appended.
        viewModel.networks.clear()
        val networkId = viewModel.filterSettings.selectedNetworkId
        val network = list.firstOrNull { it.networkId == networkId }
        // Fall back to all operators when the selected one is not in the new list
        if (network == null) {
            if (networkId != 0) {
                val filterSettings = viewModel.filterSettings
                filterSettings.selectedNetworkId = 0
                // This runs before the new list is added, so the lookup inside can only match
                // entries already in networks.
                viewModel.applySelectedNetwork()
            }
        }
        viewModel.networks.addAll(list)
    }
}
