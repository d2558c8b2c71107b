/*
 * Reads and records the terms-accepted flag through MonsterPrefs' static preferences. openNext
 * starts the next screen and then closes the welcome activity.
 */
package welcome

import android.content.Intent
import app.remoteconfig.FirebaseRemoteConfigRepository
import app.ui.BaseActivity
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import ui.MonsterPrefs

/**
 * Where the welcome screen leads: the agreement until the user has seen it, then the main screen.
 */
class WelcomeNavigator(
    private val activity: BaseActivity,
    private val monsterPrefs: MonsterPrefs,
    val remoteConfigRepository: FirebaseRemoteConfigRepository
) {

    /**
     * A missing preference counts as not accepted, so this is false until the flag has been
     * stored.
     */
    fun hasAcceptedTerms(): Boolean = MonsterPrefs.getPrefs().getBoolean(PREF_TERMS_ACCEPTED, false)

    fun saveTermsAccepted() {
        // markPrefSet gets the same key that hasAcceptedTerms reads.
        MonsterPrefs.markPrefSet(PREF_TERMS_ACCEPTED)
    }

    fun openNext() {
        // The target depends on a separate agreement-seen preference, not on the terms flag above.
        val intent = if (MonsterPrefs.getBoolPref("pref_has_user_seen_agreement_activity")) {
            MainActivity.createIntent(activity)
        } else {
            Intent(activity, AgreementActivity::class.java)
        }
        activity.startActivity(intent)
        // Finishing after starting the next screen takes the welcome activity off the back stack.
        activity.finish()
    }

    companion object {
        const val PREF_TERMS_ACCEPTED = "pref_terms_accepted"
    }
}
