package app.scheduling

import androidx.cardview.widget.CardView
import cards.CardFragment
import com.google.android.material.sidesheet.SideSheetBehavior

// Runs one of several small deferred actions, chosen by kind.
class DeferredAction(
    val target: Any,
    val kind: Int,
) : Runnable {

    /**
     * target is cast by kind, so kind 0, 1 and any other value each need the matching target type.
     */
    override fun run() {
        when (kind) {
            0 ->
                (target as SheetFragment).let { frag ->
                    if (!frag.dismissed) {
                        // The dismiss listener fires only while the fragment is not yet dismissed.
                        frag.dismissListener.onDismiss(frag)
                    }
                }
            1 ->
                (target as SideSheetBehavior.c_2).let { tracker ->
                    tracker.b = false
                    val dragHelper = tracker.`this$0`.i
                    // While the drag helper still reports true from g(), the tracker calls a again
                    // with the same value; otherwise s runs only when h equals 2.
                    if (dragHelper != null && dragHelper.g()) {
                        tracker.a(tracker.a)
                    } else {
                        val behavior = tracker.`this$0`
                        if (behavior.h == 2) {
                            behavior.s(tracker.a)
                        }
                    }
                }
            else ->
                (target as CardFragment).let { frag ->
                    val emptyRowHeight = frag.binding?.cardHolder?.cardView?.height ?: 0
                    // A height of zero or less leaves the radius alone; a 120 px card gets a 60 px
                    // radius, rounding its ends into half circles.
                    if (emptyRowHeight > 0) {
                        val cardFrame: CardView? = frag.binding?.cardHolder?.cardView
                        cardFrame?.radius = (emptyRowHeight / 2f)
                    }
               }
        }

    }
}
