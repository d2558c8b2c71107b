/*
 * Counts clicks on the view it is attached to and makes both stored text views visible on the
 * twelfth click.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;
import android.widget.TextView;

/**
 * Shows both views on the twelfth click.
 */
public final class EasterEggClickListener implements View.OnClickListener {
	public final TextView firstView;
	public final TextView secondView;
	public int clickCount;

	public EasterEggClickListener(final TextView firstView, final TextView secondView) {
		this.firstView = firstView;
		this.secondView = secondView;
		this.clickCount = 0;
	}

	@Override
	public void onClick(final View v) {
		// The post-increment compares the old count, so clicks 1 to 11 see 0 to 10; every click
		// after the twelfth sees more than 11 and changes nothing.
		if (clickCount++ == 11) {
			firstView.setVisibility(View.VISIBLE);
			secondView.setVisibility(View.VISIBLE);
		}
	}
}
