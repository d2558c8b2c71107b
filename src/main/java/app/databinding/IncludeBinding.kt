package app.databinding

import android.view.View

/**
 * View binding of a part of a layout that is only reached as a whole.
 */
class IncludeBinding(val root: View)
