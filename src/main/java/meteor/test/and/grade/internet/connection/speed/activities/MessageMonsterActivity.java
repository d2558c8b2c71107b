/*
 * Runs a screen where the user writes a message that is handed to an e-mail app, either as
 * feedback of a chosen kind or, when the launching intent carries RATING_VALUE, as a star rating.
 * onCreate wires the views and picks the mode. The send button, focus moving onto it and the
 * keyboard's done action all go through sendMessage, which builds the subject and body from the
 * mode fields and starts a chooser under request code 100. The sending flag blocks repeat sends
 * until onPostResume clears it, and onActivityResult thanks the user when code 100 comes back.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import ui.MonsterPrefs;
import app.ui.BaseActivity;
import app.ui.MessageRateClickListener;
import app.ui2.AnalyticsTracker;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Lets the user send feedback or a rating by e-mail.
 */
public class MessageMonsterActivity extends BaseActivity {
	/**
	 * Used as the x coordinate when scrolling, so the scroll view stays at its left edge.
	 */
	public static final int ZERO_INDEX = 0;
	/**
	 * Set when a send starts and cleared only in onPostResume; while it is set, further send
	 * attempts do nothing.
	 */
	public final AtomicBoolean sending = new AtomicBoolean(false);

	/**
	 * Filled only in rating mode, with the five star buttons in order.
	 */
	public ImageButton[] ratingStars;
	public RadioGroup feedbackOptions;
	public EditText feedbackInput;
	public ProgressBar progressBar;
	/**
	 * Both are set once in onCreate from the intent; sendMessage reads them to choose the subject
	 * and to prefix the body.
	 */
	public boolean isRating = false;
	public int ratingValue = 0;

	/**
	 * Static and given the activity explicitly, so every trigger shares one path; an empty message
	 * only focuses the input and shows an error, and nothing is sent.
	 */
	public static void sendMessage(final MessageMonsterActivity instance) {
		final String message = instance.feedbackInput.getText().toString();
		if (message.isEmpty()) {
			instance.feedbackInput.requestFocus();
			instance.feedbackInput.setError(instance.getResources().getString(R.string.please_write_something));
		}
		else {
			// getAndSet returns the old value, so only the first call after a reset gets past
			// here.
			if (!instance.sending.getAndSet(true)) {
				instance.progressBar.setVisibility(View.VISIBLE);

				String emailSubject = "Meteor - feedback";
				String emailMessage = null;

				// For a rating of 4 and the text Great, the body becomes Rating value: 4, a
				// newline, then Great, under the subject Meteor - rating.
				if (instance.isRating) {
					AnalyticsTracker.INSTANCE.trackEvent(
							"message_monster_activity", "monster_dialog_rate", "user_has_rated", instance.ratingValue);

					// The rated flag is stored before the mail is built, so it is recorded even if
					// no e-mail app opens.
					MonsterPrefs.getInstance().getPrefs().edit().putBoolean("pref_monster_dialog_rated", true).apply();
					emailMessage = message;
					emailMessage = "Rating value: " + instance.ratingValue + "\n" + emailMessage;
					emailSubject = "Meteor - rating";
				}
				else {
					final int checkedRadioButtonId = instance.feedbackOptions.getCheckedRadioButtonId();
					emailMessage = message;

					// If no listed option is checked, getCheckedRadioButtonId returns -1, no case
					// matches, and the default feedback subject set above stays.
					switch (checkedRadioButtonId) {
						case R.id.rbBug:
							emailSubject = "Meteor - bug";
							break;
						case R.id.rbImprove:
							emailSubject = "Meteor - improvement";
							break;
						case R.id.rbIdea:
							emailSubject = "Meteor - idea for feature";
							break;
					}
				}

				if (emailMessage != null && !emailMessage.isEmpty()) {
					final Intent intent = new Intent();
					// ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle
					// e-mail; the subject, text and recipient travel as extras.
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					intent.putExtra(Intent.EXTRA_TEXT, emailMessage);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
					final Intent emailIntent = Intent.createChooser(intent, instance.getString(R.string.email_chooser_title));
					if (emailIntent.resolveActivity(instance.getPackageManager()) != null) {
						// Request code 100 must match the check in onActivityResult for the
						// thank-you message to show.
						instance.startActivityForResult(emailIntent, 100);
					}
					else {
						// the case that there is no installed email app on the client device.
						Toast.makeText(instance, instance.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code counts as sent, including a cancelled chooser; a Snackbar needs the root
		// layout, so a Toast is used when that layout is not found.
		if (requestCode == 100) {
			final RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.activity_message_monster);
			final String feedbackMessageAlert = getString(R.string.thanks_for_feedback);
			if (activityLayout != null) {
				Snackbar.make(activityLayout, feedbackMessageAlert, Snackbar.LENGTH_LONG).show();
			} else {
				final Toast toast = Toast.makeText(this, feedbackMessageAlert, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}


	@Override
	public final void onPostResume() {
		super.onPostResume();

		// Returning from the chooser resumes this activity, which re-arms sending and hides the
		// progress bar shown by sendMessage.
		sending.set(false);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_monster);

		final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
		toolbar.setTitle(R.string.message_monster);
		setSupportActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		final TextView titleMessageMonsterTextView = (TextView) findViewById(R.id.titleMessageMonster);
		final TextView bodyMessageMonsterTextView = (TextView) findViewById(R.id.bodyMessageMonster);
		final LinearLayout ratingLayout = (LinearLayout) findViewById(R.id.layoutStars);
		final ImageButton sendFeedbackButton = (ImageButton) findViewById(R.id.btSendFeedback);
		feedbackInput = (EditText) findViewById(R.id.etFeedback);
		progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
		feedbackOptions = (RadioGroup) findViewById(R.id.rgFeedbackOptions);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMessageMonster);


		// Update the scrollview every time text changes so it would be always visible when typing.
		feedbackInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
				scrollView.scrollTo(ZERO_INDEX, scrollView.getBottom());
			}
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				scrollView.scrollTo(ZERO_INDEX, scrollView.getBottom());
			}
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				scrollView.scrollTo(ZERO_INDEX, scrollView.getBottom());
			}
		});

		// The keyboard's "done" action sends the message.
		feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Returning true consumes the done action; any other action returns false and gets the
			// default handling.
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					MessageMonsterActivity.sendMessage(MessageMonsterActivity.this);
					return true;
				}
				return false;
			}
		});

		sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				MessageMonsterActivity.sendMessage(MessageMonsterActivity.this);
			}
		});

		// Moving focus onto the send button clicks it, so focus alone starts a send.
		sendFeedbackButton.setOnFocusChangeListener(new FocusClickListener());


		final Intent intent = getIntent();
		// Only the presence of the extra selects rating mode; its value, read with default 0, sets
		// how many stars start filled.
		if (intent.hasExtra("RATING_VALUE")) {
			isRating = true;
			ratingLayout.setVisibility(View.VISIBLE);

			titleMessageMonsterTextView.setText(getResources().getString(R.string.message_monster_header_vote));

			ratingValue = intent.getIntExtra("RATING_VALUE", 0);

			// INVISIBLE hides the feedback kinds but keeps their space in the layout, unlike the
			// GONE used for the body text.
			feedbackOptions.setVisibility(View.INVISIBLE);
			bodyMessageMonsterTextView.setVisibility(View.GONE);
			feedbackInput.setHint(getResources().getString(R.string.message_monster_hint_vote));

			ratingStars = new ImageButton[5];
			ratingStars[0] = (ImageButton) findViewById(R.id.ratingStar1);
			ratingStars[1] = (ImageButton) findViewById(R.id.ratingStar2);
			ratingStars[2] = (ImageButton) findViewById(R.id.ratingStar3);
			ratingStars[3] = (ImageButton) findViewById(R.id.ratingStar4);
			ratingStars[4] = (ImageButton) findViewById(R.id.ratingStar5);
			// With ratingValue 3, stars at indexes 0 to 2 get the filled image and 3 and 4 the
			// empty one; each star's listener gets its 1-based value, from 1 to 5.
			for (int i = 0; i < ratingStars.length; i++) {
				if (i < ratingValue) {
					ratingStars[i].setImageResource(R.drawable.star_fill);
				}
				else {
					ratingStars[i].setImageResource(R.drawable.star_empty);
				}

				final int rateValue = i + 1;
				ratingStars[i].setOnClickListener(new MessageRateClickListener(this, rateValue));
			}
		}
		else {
			ratingLayout.setVisibility(View.GONE);

			bodyMessageMonsterTextView.setVisibility(View.VISIBLE);
			titleMessageMonsterTextView.setText(getResources().getString(R.string.message_monster_header));

			// Preselects the idea option, so sendMessage uses the feature-idea subject unless the
			// user picks another.
			if (intent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
				final RadioButton ideaRadioButton = (RadioButton) findViewById(R.id.rbIdea);
				ideaRadioButton.setChecked(true);
			}
		}
	}
}
