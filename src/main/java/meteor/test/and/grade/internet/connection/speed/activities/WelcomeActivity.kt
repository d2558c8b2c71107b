/*
 * Sets up the welcome screen: onCreate optionally installs the splash screen, inflates the layout,
 * hides the branding group when isMarshmallowOrLater is false, builds a WelcomePresenter around
 * this view, a WelcomeNavigator and the analytics tracker, then starts a remote config fetch whose
 * callback drives that presenter. The progress bar and button that WelcomeView requires are looked
 * up only in onResume. The button's clicks go to a WelcomeAcceptClickListener bound to this
 * activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.device2.DeviceSdk
import app.remoteconfig.FirebaseRemoteConfigRepository
import app.ui.BaseActivity
import app.ui.WelcomeAcceptClickListener
import app.ui2.AnalyticsTracker
import datacollection.DataCollectionService
import koin.bridge.ServiceLocator
import meteor.test.and.grade.internet.connection.speed.R
import ui.MonsterPrefs
import welcome.WelcomeConfigCallback
import welcome.WelcomeNavigator
import welcome.WelcomePresenter
import welcome.WelcomeView

class WelcomeActivity : BaseActivity(), WelcomeView {

    override lateinit var presenter: WelcomePresenter
    override lateinit var loadingProgress: ProgressBar
    override lateinit var goButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // installs the platform splash screen on API 31+ and the compat one below
        val deviceSdk = ServiceLocator.get<DeviceSdk>(DeviceSdk::class.java)
        // Same SDK check as below: the splash screen is installed only when it passes, and before
        // super.onCreate and setContentView, which splash installation must precede.
        if (deviceSdk.isMarshmallowOrLater) {
          installSplashScreen()
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        if (!deviceSdk.isMarshmallowOrLater) {
            // Must come after setContentView, because the branding view exists only once the
            // layout is inflated.
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }

        val monsterPrefs = ServiceLocator.get<MonsterPrefs>(MonsterPrefs::class.java)
        val collectorService = ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java)

        val firebaseRemoteConfigRepository = ServiceLocator.get<FirebaseRemoteConfigRepository>(
            FirebaseRemoteConfigRepository::class.java)
        this.presenter =
            WelcomePresenter(
                this,
                WelcomeNavigator(
                    this,
                    monsterPrefs,
                    firebaseRemoteConfigRepository
                ),
                AnalyticsTracker.INSTANCE
            )
        // The presenter has to be assigned first, since the callback receives it when it is
        // constructed.
        firebaseRemoteConfigRepository.fetchConfig(WelcomeConfigCallback(this.presenter))
    }

    override fun onResume() {
        super.onResume()
        // Both lateinit views are set here and not in onCreate, so reading them before the first
        // onResume throws UninitializedPropertyAccessException.
        this.loadingProgress = findViewById<ProgressBar>(R.id.loadingConfigProgress)
        this.goButton = findViewById<Button>(R.id.btLetsGo)
        // Each resume replaces the previous listener, so repeated resumes do not stack click
        // handlers.
        goButton.setOnClickListener( WelcomeAcceptClickListener(this) )
    }
}
