/*
 * Runs each action later on the handler's thread by posting it.
 */
package app.threading

import android.os.Handler
import app.executor.ActionExecutor

class Subscribable(val handler: Handler) : ActionExecutor {
    override fun execute(action: () -> Unit) {
        handler.post(action)
    }
}
