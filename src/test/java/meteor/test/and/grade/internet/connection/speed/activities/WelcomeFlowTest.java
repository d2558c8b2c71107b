/*
 * Follows the launch path under Robolectric from WelcomeActivity to AgreementActivity to
 * MainActivity. With empty preferences, let's go leads to the agreement and finishes the welcome
 * screen. Agreeing stores the seen-agreement flag and starts the main screen, while dismissing
 * finishes without storing it. The last test runs a first launch through the agreement, then shows
 * that a second welcome screen goes straight to the main screen because the flag is now stored.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;
import ui.MonsterPrefs;

/**
 * The launcher: welcome, "let's go", and where it leads.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    @Test
    public void letsGoLeadsToTheAgreementOnAFirstRun() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The looper is drained so that the let's-go button is visible before it is clicked.
        ShadowLooper.idleMainLooper();
        View letsGo = welcome.findViewById(R.id.btLetsGo);
        assertEquals(View.VISIBLE, letsGo.getVisibility());

        letsGo.performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void agreeingStoresConsentAndOpensTheMainScreen() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        agreement.findViewById(R.id.buttonAgree).performClick();
        ShadowLooper.idleMainLooper();

        // This flag is what later welcome screens read when choosing where to go.
        assertTrue(MonsterPrefs.getBoolPref("pref_has_user_seen_agreement_activity"));
        Intent next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notNowLeavesTheAgreementWithoutConsent() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        agreement.findViewById(R.id.dismissButton).performClick();

        assertTrue(agreement.isFinishing());
        assertFalse(MonsterPrefs.getBoolPref("pref_has_user_seen_agreement_activity"));
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }

    @Test
    public void aLaterRunGoesFromWelcomeToTheMainScreen() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.btLetsGo).performClick();
        // Agreeing on a fresh agreement activity stores the flag that the next welcome screen
        // needs.
        Robolectric.buildActivity(AgreementActivity.class).setup().get().findViewById(R.id.buttonAgree).performClick();
        ShadowLooper.idleMainLooper();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The second welcome screen starts main by itself, without any click.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
