package welcome

import android.widget.Button
import android.widget.ProgressBar

/**
 * The welcome screen as its presenter sees it.
 */
interface WelcomeView {
    var presenter: WelcomePresenter
    /**
     * The presenter hides this and shows goButton once the config has loaded.
     */
    var loadingProgress: ProgressBar
    var goButton: Button
}
