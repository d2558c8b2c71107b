package speedtest2

import android.content.Context
import speedtest.TestTypeBase
import speedtest.ui.ResultCallbackHandler

/**
 * The speed test as the speed-test screen drives it: bound to the screen, started, and reporting
 * each state change with the measurements so far.
 */
interface ResultSource {
    /**
     * Context is nullable, so implementations must cope with none.
     */
    fun bind(context: Context?)
    fun unbind(context: Context?)
    fun start()
    fun setListener(cb: ResultCallbackHandler?)

    /** Told of each state the running test reaches. */
    interface ResultCallback {
        // result is nullable, so a state may arrive without measurements.
        fun onStateChanged(state: SpeedTestState2, result: TestTypeBase?)
    }
}
