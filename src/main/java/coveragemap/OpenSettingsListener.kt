package coveragemap

import android.view.View

/**
 * The no-permission card's button: opens this app's page in the device settings.
 */
class OpenSettingsListener(private val fragment: CoverageMapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The fragment builds and starts the settings intent.
        fragment.openAppSettings()
    }
}
