package resultcontract

import android.content.Intent
import androidx.activity.ComponentActivity

/**
 * A contract specifying that an activity can be called with an input of type [I]
 * and produce an output of type [O].
 */
abstract class ActivityResultContract<I, O> {

    /** Holds a result that is available without launching an activity. */
    class ResultHolder<T>(map: Map<*, *>?) {
        /**
         * The map is cast unchecked to T, so a wrong type surfaces only where value is read, never
         * at construction.
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val value: T = map as T
    }

    /**
     * Create an intent that can be used to invoke an activity.
     *
     * @param context the activity to use in case you need to access context properties.
     * @param input input that's necessary to construct the correct intent.
     * @return An intent that can be dispatched to invoke the activity.
     */
    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    /**
     * Parse an output returned from an activity.
     *
     * @param intent the returned result intent.
     * @param resultCode the result code returned from the activity.
     * @return the output parsed based on the [Intent] and result code.
     */
    abstract fun parseResult(intent: Intent?, resultCode: Int): O?

    /**
     * Optional method for avoiding the potential for an expensive and possibly
     * unnecessary call to launch an activity for a result.
     *
     * By default, this method returns null, but can be overridden to provide a
     * result without launching the activity.
     *
     * @param context the activity to use in case you need to access context properties.
     * @param input input that's necessary to construct the correct intent or bypass launching.
     * @return A result that should be used instead of launching an activity or null if the
     * activity should be launched as usual.
     */
    open fun getSynchronousResult(context: ComponentActivity, input: I): ResultHolder<O>? = null
}
