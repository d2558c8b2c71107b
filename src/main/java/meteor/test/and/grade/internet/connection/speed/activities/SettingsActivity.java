/*
 * Builds the settings screen: rows that open the general and data collection screens with a slide
 * animation, a version line that also shows a number from 1 to 100 derived from the device id, and
 * a device id text that repeated clicks on that line make visible. The monster switch and its
 * label both go to onMonsterToggled, which saves the choice and shows or hides the monster through
 * a controller created on first use. The holiday views are hidden, but their switch is still wired
 * to onHolidayModeToggled, which saves the preference and then shows or tears down the activity's
 * decorations.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import app.ui.MapLayoutListener;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;

import logging.ErrorLogger;

import koin.bridge.ServiceLocator;

import dratadex.MonsterController;

import holidays.HolidayDecorations;
import holidays.HolidayFlake;

import ui.MonsterPrefs;

import datacollection.DataCollectionService;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The Settings Activity contains switch for Monster visibility
 */
public class SettingsActivity extends BaseActivity {
	/**
	 * Kept as fields because the label click listeners toggle and read them after onCreate
	 * returns.
	 */
	public SwitchCompat monsterSwitch;
	public SwitchCompat holidaysSwitch;
	/**
	 * Created on the first toggle in onMonsterToggled and reused afterwards.
	 */
	public MonsterController monsterController;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		final androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id
				.toolbarSettingsActivity);
		toolbar.setTitle(R.string.your_settings);
		setSupportActionBar(toolbar);
		// Add back button on toolbar
		try {
			// getSupportActionBar may return null; the catch logs it and the toolbar gets no back
			// arrow, while the navigation listener below is still set.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		catch (NullPointerException e) {
			ErrorLogger.log(e);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		final View generalSettings = findViewById(R.id.tvGeneralSettings);
		generalSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Intent intent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
				final ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this,
						R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
				startActivity(intent, options.toBundle());
			}
		});

		final View dataCollectionTextView = findViewById(R.id.tvDataCollectionSettings);
		dataCollectionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the current consent, default false, and passes it as the starting switch
				// state; EXTRAS_FROM_GDPR_AGREEMENT false makes that screen show the agreement
				// sheet before collection is turned on.
				boolean isGdprApproved = MonsterPrefs.getInstance().getPrefs()
						.getBoolean("pref_has_user_agreed_to_collect_data", false);
				Intent intent = new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class);
				intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", false);
				intent.putExtra("EXTRAS_GDPR_STATE", isGdprApproved);
				ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this,
						R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
				startActivity(intent, options.toBundle());
			}
		});

		final Application application = Application.instance;
		final String installDate = ServiceLocator.<DataCollectionService>get(DataCollectionService.class).getDeviceId();
		// MurmurHash3 (32 bit) of the id, folded into the range 1..100; 100 when there is no id.
		final long identifier;
		if (installDate != null && !installDate.isEmpty()) {
			final byte[] bytes = installDate.getBytes(StandardCharsets.UTF_8);
			final int length = bytes.length;
			// Bytes are taken in pairs: for a 5-byte id, end is 4, indexes 0 to 3 form two blocks,
			// and byte 4 is mixed in below as the tail.
			final int end = (length / 2) * 2;
			int hash = -137723950;
			for (int index = 0; index < end; index += 2) {
				final int block = ((bytes[index] & 0xff) << 16 | bytes[index + 1] & 0xff) * -862048943;
				final int mixed = hash ^ (block >>> 17 | block << 15) * 461845907;
				hash = (mixed >>> 19 | mixed << 13) * 5 - 430675100;
			}
			// Only an odd length leaves a tail byte; even lengths skip this step.
			final int remainder = length & 1;
			final int tail = remainder >= 1 ? bytes[end] : 0;
			if (remainder > 0) {
				final int block = tail * -862048943;
				hash ^= (block >>> 17 | block << 15) * 461845907;
			}
			// The byte length is folded in before the final shift-and-multiply rounds.
			int finalHash = hash ^ length;
			finalHash = (finalHash ^ finalHash >>> 16) * -2048144789;
			finalHash = (finalHash ^ finalHash >>> 13) * -1028477387;
			finalHash = finalHash ^ finalHash >>> 16;
			// A final hash of 12345 gives 12345 % 100 = 45, plus 1, so 46.
			identifier = Math.abs(finalHash) % 100 + 1;
		} else {
			identifier = 100L;
		}
		final TextView deviceIdLabel = (TextView) findViewById(R.id.tvDeviceIdLabel);
		final TextView deviceIdTimeTextView = (TextView) findViewById(R.id.tvDeviceIdTime);
		// The raw id, possibly null, is set as text here; the click listener below only changes
		// visibility.
		deviceIdTimeTextView.setText(installDate);

		final StringBuilder builder = new StringBuilder();
		final Random random = UiUtils.random;
		final StringBuilder versionName = new StringBuilder()
				.append(UiUtils.getVersionName(this))
				.append(" (");
		String versionCode;
		try {
			// Any lookup failure leaves the literal () as the code, so the line then reads like
			// name (()) (46).
			versionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
			versionCode = "()";
		}
		catch (NullPointerException e) {
			ErrorLogger.log(e);
			versionCode = "()";
		}
		// With version name v, code 150 and identifier 46, the text is v (150) (46).
		final String versionTextViewText = builder
				.append(versionName.append(versionCode).append(")").toString())
				.append(" (").append(identifier).append(")")
				.toString();

		final TextView versionTextView = (TextView) findViewById(R.id.tvMeteorVersion);
		versionTextView.setText(versionTextViewText);

		// The 12th click reveals the device id.
		versionTextView.setClickable(true);
		versionTextView.setOnClickListener(new EasterEggClickListener(deviceIdTimeTextView, deviceIdLabel));

		monsterSwitch = (SwitchCompat) findViewById(R.id.switchMonster);
		// The saved state is applied before the listener is attached, so this setChecked does not
		// call onMonsterToggled.
		monsterSwitch.setChecked(MonsterPrefs.getInstance().isMonsterEnabled());

		monsterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				onMonsterToggled(SettingsActivity.this, isChecked);
			}
		});

		final TextView switchTextView = (TextView) findViewById(R.id.tvMonsterVisibility);
		switchTextView.setClickable(true);
		switchTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Click on the text should produce the same result as the click on the switch button.
				monsterSwitch.toggle();

				onMonsterToggled(SettingsActivity.this, monsterSwitch.isChecked());
			}
		});

		// Holidays Mode
		final View holidaysDivider = findViewById(R.id.settingHolidaysDivider);
		// The holiday divider, switch and label are all set to GONE here, but their state and
		// listeners are still set up.
		holidaysDivider.setVisibility(View.GONE);

		holidaysSwitch = (SwitchCompat) findViewById(R.id.switchHolidaysMode);
		holidaysSwitch.setVisibility(View.GONE);
		// The default true matches the read in onHolidayModeToggled, so a preference that was
		// never saved counts as on.
		holidaysSwitch.setChecked(MonsterPrefs.getInstance().getPrefs().getBoolean("pref_holidays_mode", true));

		holidaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				onHolidayModeToggled(SettingsActivity.this, isChecked);
			}
		});

		final TextView holidaysTextView = (TextView) findViewById(R.id.tvHolidayMode);
		holidaysTextView.setVisibility(View.GONE);
		holidaysTextView.setClickable(true);
		holidaysTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Click on the text should produce the same result as the click on the switch button.
				holidaysSwitch.toggle();

				onHolidayModeToggled(SettingsActivity.this, holidaysSwitch.isChecked());
			}
		});
	}

	/**
	 * Static and given the activity explicitly. Turning on saves the preference before show,
	 * turning off hides before saving, and only the off event carries the extra using_the_switch
	 * label.
	 */
	public static void onMonsterToggled(final SettingsActivity activity, final boolean isMonsterEnabled) {
		if (activity.monsterController == null) {
			activity.monsterController = new MonsterController();
		}

		if (isMonsterEnabled) {
			AnalyticsTracker.INSTANCE.trackEvent(
					"monster_visibility", "turned_monster_on");

			MonsterPrefs.getInstance().setMonsterEnabled(true);
			activity.monsterController.show();
		} else {
			AnalyticsTracker.INSTANCE.trackEvent(
					"monster_visibility", "turned_monster_off", "using_the_switch");

			activity.monsterController.hide();
			MonsterPrefs.getInstance().setMonsterEnabled(false);
		}
	}

	/**
	 * Saves the choice, then reads it back from the same preferences; apply updates the in-memory
	 * values at once, so the read sees the new value.
	 */
	public static void onHolidayModeToggled(final SettingsActivity activity, final boolean isHolidayModeEnabled) {
		if (isHolidayModeEnabled) {
			AnalyticsTracker.INSTANCE.trackEvent("holiday_mode", "holidays_on");
		}
		else {
			AnalyticsTracker.INSTANCE.trackEvent("holiday_mode", "holidays_off");
		}

		// Save the user preference accordingly.
		MonsterPrefs.getInstance().getPrefs().edit().putBoolean("pref_holidays_mode", isHolidayModeEnabled).apply();

		final SharedPreferences preferences = MonsterPrefs.getInstance().getPrefs();
		if (preferences.getBoolean("pref_holidays_mode", true)) {
			// Decorations are only shown from 18 December to 7 January.
			final Calendar calendar = Calendar.getInstance();
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so it is compared with the Calendar constants: 7
			// January passes, while 8 January and 17 December do not.
			if ((month == Calendar.DECEMBER && day >= 18) || (month == Calendar.JANUARY && day <= 7)) {
				final View windowView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				if (windowView != null) {
					final HolidayDecorations decorations = activity.holidayDecorations;
					// With no decorations yet, creation is left to MapLayoutListener on the next
					// global layout; otherwise the existing object is shown again.
					if (decorations == null) {
						// The decorations have to be loaded after the layout is ready.
						ViewTreeObserver observer = windowView.getViewTreeObserver();
						observer.addOnGlobalLayoutListener(
								new MapLayoutListener(activity, windowView));
					}
					else {
						decorations.show();
					}
				}
			}
		}
		else {
			// This branch runs whenever the preference is off, whatever the date, and acts only if
			// decorations were created.
			final HolidayDecorations decorations = activity.holidayDecorations;
			if (decorations != null) {
				// Stop the animations and remove the decorations.
				for (final HolidayFlake flake : decorations.flakes) {
					for (final ValueAnimator animator : flake.animators) {
						// Each animator's repeat count is zeroed before end(), then the flake's
						// view is removed from the container and the list is emptied; the
						// HolidayDecorations object itself stays on the activity.
						animator.setRepeatCount(0);
						animator.end();
					}
					decorations.container.removeView(flake.view);
				}
				decorations.flakes.clear();
			}
		}
	}
}
