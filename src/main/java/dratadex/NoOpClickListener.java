/*
 * Click handler that does nothing; makes a clickable view swallow taps.
 */
package dratadex;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override public final void onClick(View v) {}
}
