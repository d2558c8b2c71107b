package welcome

import android.view.View
import app.ui2.AnalyticsTracker

/**
 * Welcome screen logic: waits for the remote config, then lets the user accept the terms and go on.
 */
class WelcomePresenter(
    val view: WelcomeView,
    val navigator: WelcomeNavigator,
    @JvmField val analytics: AnalyticsTracker
) {

    /** The remote config fetch ended (either way): a returning user goes straight on. */
    fun onConfigLoaded() {
        // A user who already accepted goes straight on and never sees the go button.
        if (navigator.hasAcceptedTerms()) {
            navigator.openNext()
            return
        }
        view.loadingProgress.visibility = View.GONE
        view.goButton.visibility = View.VISIBLE
    }

    fun acceptTerms(accepted: Boolean) {
        // Declining does nothing; the screen stays as it is.
        if (!accepted) return
        navigator.saveTermsAccepted()
        navigator.openNext()
    }
}
