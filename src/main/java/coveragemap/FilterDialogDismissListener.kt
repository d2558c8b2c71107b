package coveragemap

import android.view.View

/**
 * The filter's info icon: it has nothing to open; the tap is taken so it does not reach the dialog.
 */
class FilterDialogDismissListener : View.OnClickListener {
    /**
     * Left empty on purpose: having a click listener makes the icon take the tap, so it does not
     * reach the dialog.
     */
    override fun onClick(view: View) {}
}
