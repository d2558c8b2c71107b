/*
 * Drives the feedback screen under Robolectric through its send button, its kind radio buttons,
 * its rating stars and the result that comes back from the mail chooser. The first test registers
 * a chooser activity with the shadow package manager so that a send can resolve. It then checks
 * the ACTION_SENDTO mailto intent wrapped in the chooser and the snackbar shown after an OK
 * result. The second test leaves that registration out, so the screen must show a toast instead of
 * starting anything. The third passes a RATING_VALUE extra and checks that a star click replaces
 * it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Feedback by e-mail from the feedback screen: the mail chooser with the chosen kind, the thanks on
 * return, and what shows without text or without a mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMonsterActivityTest {

    @Test
    public void emptyFeedbackIsRefusedAndAnIdeaGoesToTheMailChooser() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Robolectric's package manager knows no chooser unless one is added, so a component with
        // an ACTION_CHOOSER plus DEFAULT filter is registered here.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packageManager.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(chooser, filter);
        EditText feedback = activity.findViewById(R.id.etFeedback);

        // With the field empty, a send puts the error on the field and starts nothing.
        activity.findViewById(R.id.btSendFeedback).performClick();
        assertEquals(activity.getString(R.string.please_write_something), String.valueOf(feedback.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        feedback.setText("Please add a dark theme");
        // Choosing the idea kind is what selects the subject checked below.
        activity.findViewById(R.id.rbIdea).performClick();
        activity.findViewById(R.id.btSendFeedback).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The mail intent travels inside the chooser intent as EXTRA_INTENT, and its subject and
        // body are read from there.
        Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Meteor - idea for feature", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please add a dark theme", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Delivers RESULT_OK for the chooser intent to the activity; after the looper runs, the
        // text is read from the Material library's snackbar_text view.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        TextView thanks = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.thanks_for_feedback), String.valueOf(thanks.getText()));
    }

    @Test
    public void withoutAMailAppTheScreenSaysSo() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etFeedback)).setText("The map is empty");

        activity.findViewById(R.id.btSendFeedback).performClick();

        // With no chooser registered here, the send falls back to the no-mail toast.
        assertEquals(activity.getString(R.string.no_email_app_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ratingFeedbackCarriesTheStars() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageMonsterActivity.class)
                .putExtra("RATING_VALUE", 3);
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class, intent).setup().get();

        // The extra sets the starting rating, and tapping the fifth star changes it to 5.
        assertEquals(3, activity.ratingValue);
        activity.findViewById(R.id.ratingStar5).performClick();
        assertEquals(5, activity.ratingValue);
    }
}
