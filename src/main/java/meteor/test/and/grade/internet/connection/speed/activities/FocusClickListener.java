package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

/**
 * Clicks the view as soon as it gains focus.
 */

public final class FocusClickListener implements View.OnFocusChangeListener {

	/**
	 * Only gaining focus triggers a click; losing focus does nothing.
	 */
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			v.performClick();
		}
	}
}
