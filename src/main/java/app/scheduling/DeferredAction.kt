package app.scheduling

import androidx.cardview.widget.CardView
import coveragemap.CoverageMapFragment

// Runs one of several small deferred actions, chosen by kind.
class DeferredAction(
    val target: Any,
    val kind: Int,
) : Runnable {

    /**
     * target is cast by kind: the coverage map fragment for kind 2 (any value), whose filter card it rounds.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 and 1 were the sheet libraries' own dismiss and settle runnables; the
            // libraries post their own, so only the coverage map's card (2) comes here.
            else ->
                (target as CoverageMapFragment).let { frag ->
                    val emptyRowHeight = frag.binding?.filterCard?.root?.height ?: 0
                    // A height of zero or less leaves the radius alone; a 120 px card gets a 60 px
                    // radius, rounding its ends into half circles.
                    if (emptyRowHeight > 0) {
                        val cardFrame: CardView? = frag.binding?.filterCard?.root
                        cardFrame?.radius = (emptyRowHeight / 2f)
                    }
               }
        }

    }
}
