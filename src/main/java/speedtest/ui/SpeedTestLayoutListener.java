/*
 * Runs once, after the speed test fragment's layout. It records the card's size and moves the card
 * down by its height, and the header, app list and divider right by its width, then resets the
 * intro circles.
 */
package speedtest.ui;

import android.view.ViewTreeObserver;

import ui.MonsterPrefs;

public final class SpeedTestLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		public final SpeedTestFragment fragment;

		public SpeedTestLayoutListener(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onGlobalLayout() {
			fragment.cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			fragment.screenWidth = fragment.cardLayout.getWidth();
			fragment.screenHeight = fragment.cardLayout.getHeight();
			fragment.cardLayout.setY(this.fragment.screenHeight);
			this.fragment.headerLayout.setX(this.fragment.screenWidth);
			this.fragment.appsRecyclerView.setX(this.fragment.screenWidth);
			this.fragment.appsDivider.setX(this.fragment.screenWidth);

			long delay = 0;
			final MonsterPrefs monsterPrefs = MonsterPrefs.getInstance();
			if (!monsterPrefs.getBoolPref("pref_monster_dialog_welcome")) {
				delay = 2000;
			}

			// Navigation is disabled only while the fragment is visible, for 1700 ms, or 3700 ms
			// when the welcome dialog preference is unset.
			if (fragment.getUserVisibleHint()) {
				fragment.setNavigationEnabled(false);
				this.fragment.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fragment.setNavigationEnabled(true);
					}
				}, delay + 1700);
			}

		this.fragment.resetIntroCircles();
	}
	}
