package app.ping

import android.os.Handler
import android.os.Looper

/** The handler the ICMP test posts its timeouts on, made once on the looper it is given. */
object MainHandlerHolder {
    @Volatile
    var handler: Handler? = null

    /**
     * Synchronized so that concurrent callers create only one Handler. Later calls ignore their
     * looper provider and never invoke it.
     */
    @Synchronized
    fun start(looperProvider: () -> Looper) {
        if (handler == null) {
            handler = Handler(looperProvider())
        }
    }
}
