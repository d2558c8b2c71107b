package app.map

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the header stats of the map tab and sends them to its screen; launched from MainActivity
 * in the view model's scope.
 */
class LoadHeaderStatsAction(
    private val viewModel: MapViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    /**
     * scope is not used. The work runs in whatever context launched this.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Stats are pulled first and then sent as a single UpdateHeaderStats state.
        viewModel.sendState(MapUiUpdate.UpdateHeaderStats(viewModel.speedtestResultPuller.pullStats()))
    }
}
