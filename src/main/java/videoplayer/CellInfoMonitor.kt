package videoplayer

import android.os.Handler
import android.telephony.TelephonyManager

/**
 * Polls the cellular data network type once a second on the given handler and tells [listener]
 * when it changes, until stopped.
 */
class CellInfoMonitor(private val telephonyManager: TelephonyManager?) {
    var listener: CellInfoListener? = null
    private var handler: Handler? = null
    /**
     * Starting at UNKNOWN, the first poll reports only when a known type is seen.
     */
    private var lastType = TelephonyManager.NETWORK_TYPE_UNKNOWN

    private val poll = object : Runnable {
        override fun run() {
            val type = try {
                telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
            } catch (e: SecurityException) {
                TelephonyManager.NETWORK_TYPE_UNKNOWN
            }
            if (type != lastType) {
                lastType = type
                listener?.onCellInfoChanged(type)
            }
            // Reposts only while a handler is set; stop clears it, which ends the loop.
            handler?.postDelayed(this, 1000L)
        }
    }

    fun start(handler: Handler) {
        this.handler = handler
        handler.post(poll)
    }

    fun stop() {
        handler?.removeCallbacks(poll)
        handler = null
    }
}
