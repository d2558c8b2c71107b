package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Click on the text should produce the same result as the click on the switch button.
 */
public final class ToggleSwitchClickListener implements View.OnClickListener {
    public final SwitchCompat switchCompat;
    public ToggleSwitchClickListener(final SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    @Override
    public void onClick(final View v) {
        // toggle() fires the switch's change listener, so the title click takes the same path as a
        // tap on the switch.
        switchCompat.toggle();
    }
}
