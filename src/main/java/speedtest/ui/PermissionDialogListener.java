/*
 * When dismissed, shows a follow-up text dialog. Its button applies the monster visibility stored
 * in preferences and then asks for location and phone-state permissions if any are missing.
 */
package speedtest.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;

import callbacks.Dismissible;
import meteor.test.and.grade.internet.connection.speed.R;
import dratadex.MonsterController;
import dratadex.DrataDex;
import ui.MonsterPrefs;

public final class PermissionDialogListener implements Dismissible {
		public final SpeedTestFragment fragment;

		public PermissionDialogListener(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void dismiss() {
			// The dialog builder is created lazily on first dismissal and then reused through the
			// fragment's field.
			if (fragment.dialogBuilder == null) {
				fragment.dialogBuilder = new DrataDex(fragment.adController);
			}
			fragment.dialogBuilder.setPrimaryButton(fragment.getString(R.string.got_it), new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					MonsterController controller = fragment.adController;
					if (controller != null) {
						MonsterPrefs prefs = MonsterPrefs.getInstance();
						if (prefs.isMonsterEnabled()) {
							controller.showMonster();
						} else {
							controller.hideMonster();
						}
					}
					// All three permissions are requested together with request code 1 when either
					// location or phone state is still missing.
					if ((fragment.needsLocationPermission() || fragment.needsPhoneStatePermission())) {
						fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1);
					}
				}
			});
			fragment.dialogBuilder.showText(1, fragment.getString(R.string.speed_test_dialog_button_text), fragment.getString(R.string.speed_test_dialog_message_text));
		}
	}
