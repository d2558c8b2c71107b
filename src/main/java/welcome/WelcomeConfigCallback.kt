package welcome

import app.remoteconfig.RemoteConfigCallback

/**
 * Hands the end of the welcome screen's remote config fetch to its presenter.
 */
class WelcomeConfigCallback(private val presenter: WelcomePresenter) : RemoteConfigCallback {

    /**
     * Proceeds whatever success says, so a failed fetch still moves the screen on.
     */
    override fun onConfigFetched(success: Boolean) {
        presenter.onConfigLoaded()
    }

    override fun onConfigFetchFailed(exception: Exception) {
    }
}
