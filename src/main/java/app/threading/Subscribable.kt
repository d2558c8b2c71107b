package app.threading

import android.os.Handler
import app.executor.ActionExecutor
import app.runnable.ActionRunnable

class Subscribable(val handler: Handler) : ActionExecutor {
    override fun execute(action: () -> Unit) {
        // The action is queued on the handler's thread instead of being run by the caller.
        handler.post(ActionRunnable(action, 3))
    }
}
