package app.convert

import android.graphics.Typeface

/** Loading of a typeface; its [Callback] hears of a typeface once it is loaded. */
object TypefaceLoader {

    /** Told the loaded typeface. */
    fun interface Callback {
        /**
         * A single method, so a lambda can serve as the callback.
         */
        fun onLoaded(typeface: Typeface)
    }
}
