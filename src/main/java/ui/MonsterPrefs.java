/*
 * Reads and writes the monster, tip, theme and menu settings in one private SharedPreferences
 * file, which each static method reaches through getPrefs. Integer codes map to color themes and
 * performance filters, and unknown codes fall back to NORMAL or ALL. Unset boolean flags read as
 * false, except the two enable switches, which default to true. Writes use apply, so they are
 * saved asynchronously.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

public final class MonsterPrefs {
	private final static String PREFS_NAME = "preferences";

	public enum ColorTheme {
		NORMAL(0),
		COLOR_BLIND_RED(1),
		COLOR_BLIND_BLUE(2),
		COLOR_BLIND_GREEN(3),
		COLOR_BLIND_MONOCHROME(4);

		private final int mValue;

		ColorTheme(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Any code other than 1 to 4, including 0 or a negative number, yields NORMAL.
		 */
		public static ColorTheme getSelectedThemeFromValue(final int value) {
			switch (value) {
				case 1:
					return COLOR_BLIND_RED;
				case 2:
					return COLOR_BLIND_BLUE;
				case 3:
					return COLOR_BLIND_GREEN;
				case 4:
					return COLOR_BLIND_MONOCHROME;
				default:
					return NORMAL;
			}
		}
	}

	public enum PerformanceFilter {
		ALL(0),
		BEST(1),
		WORST(2);

		private final int mValue;

		PerformanceFilter(final int mValue) {
			this.mValue = mValue;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Codes outside 0 to 2 fall back to ALL, the same result as code 0.
		 */
		public static PerformanceFilter getSelectedFilterFromValue(final int value) {
			switch (value) {
				case 0:
					return ALL;
				case 1:
					return BEST;
				case 2:
					return WORST;
				default:
					return ALL;
			}
		}
	}

	/**
	 * True only when all eight dialog flags are set; an unset flag reads as false, so a fresh
	 * install returns false.
	 */
	public static boolean allMonsterDialogsShown() {
		return getBoolPref("pref_monster_dialog_welcome") &&
				getBoolPref("pref_monster_dialog_run_speedtest") &&
				getBoolPref("pref_monster_dialog_apps") &&
				getBoolPref("pref_monster_dialog_dashboard") &&
				getBoolPref("pref_monster_dialog_history") &&
				getBoolPref("pref_monster_dialog_coverage") &&
				getBoolPref("pref_monster_dialog_app_performance") &&
				getBoolPref("pref_monster_dialog_app_chooser");

	}

	public static boolean getBoolPref(final String pref) {
		return getPrefs().getBoolean(pref, false);
	}

	/**
	 * Tips count as enabled only when both the monster switch and the tips switch are on, and each
	 * is on when unset.
	 */
	public static boolean areTipsEnabled() {
		return getPrefs().getBoolean("pref_monster_enabled", true) &&
				getPrefs().getBoolean("pref_monster_tips_enabled", true);
	}

	/**
	 * Writes only while tips read as enabled, so a repeat call, or a call with the monster
	 * switched off, stores nothing.
	 */
	public static void disableTips() {
		final boolean enabled = areTipsEnabled();

		if (!enabled) {
			return;
		}

		getPrefs().edit().putBoolean("pref_monster_tips_enabled", false).apply();
	}

	public static void setMonsterPosition(final int pos) {
		// A negative position is ignored and the stored value is kept.
		if (pos < 0) return;

		getPrefs().edit().putInt("pref_monster_position", pos).apply();
	}

	public static void markPrefSet(final String pref) {
		getPrefs().edit().putBoolean(pref, true).apply();
	}

	public static boolean isMonsterEnabled() {
		return getPrefs().getBoolean("pref_monster_enabled", true);
	}

	public static void setMonsterEnabled(final boolean enable) {
		// The two early returns skip the write when the stored value, or the true default, already
		// matches the request.
		if (isMonsterEnabled() && enable) {
			return;
		}

		if (!isMonsterEnabled() && !enable) {
			return;
		}

		getPrefs().edit().putBoolean("pref_monster_enabled", enable).apply();
	}

	public static boolean isSwipeMenuEnabled() {
		return getPrefs().getBoolean("pref_swipe_menu", false);
	}

	/**
	 * Fetches the preferences file from the application context on each call, so none of the
	 * static methods needs an instance.
	 */
	public static SharedPreferences getPrefs() {
		return Application.getContext().getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MonsterPrefs getInstance() {
		if (instance == null) {
			instance = new MonsterPrefs();
		}
		return instance;
	}

	/** The lazily created shared instance. */
	public static MonsterPrefs instance;
}
