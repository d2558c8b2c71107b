package common

import android.content.Context

/**
 * The application context a running speed test set last, for code that has no context handed in.
 */
object AppContext {
    /**
     * Null until a speed test sets it; readers must handle null.
     */
    @JvmStatic
    var context: Context? = null
}
