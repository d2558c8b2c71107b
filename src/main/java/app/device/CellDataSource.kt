package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.telephony.TelephonyInfo
import app.trigger.TriggerDataSource
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState

/**
 * Source of the cell-type triggers: the cells the phone reports, with its listener told whenever
 * they change.
 */
class CellDataSource(val cellInfoSource: CellInfoProvider.CellInfoSource?) : BaseTrigger() {

    override val triggerType: LocationTrigger = LocationTrigger.CELL_TRIGGER

    override val triggerStates: List<TriggerState> = listOf(
        TriggerState.CDMA_CELL, TriggerState.WCDMA_CELL, TriggerState.GSM_CELL,
        TriggerState.NR_CELL, TriggerState.LTE_CELL
    )

    /**
     * Setting null stops the cell listening; setting any callback starts it. With no
     * cellInfoSource, nothing is listened to.
     */
    override var listener: TriggerDataSource.Callback? = null
        set(value) {
            field = value
            // The callback's value itself is not passed on. Each change calls notifyStateUpdated,
            // which reports to the current listener.
            cellInfoSource?.listen(if (value == null) null else ::notifyStateUpdated)
        }
}

/** Holds the phone's cell reader. */
class CellInfoProvider(context: Context, capabilities: TelephonyInfo.Capabilities) {

    val cellInfoSource: CellInfoSource? = CellInfoSource(context, capabilities)

    /** Reads the cells the phone reports and tells one callback of new readings. */
    class CellInfoSource(context: Context, val capabilities: TelephonyInfo.Capabilities) {
        private val telephonyManager = context.getSystemService(TelephonyManager::class.java)
        private val mainHandler = Handler(Looper.getMainLooper())
        private var phoneStateListener: PhoneStateListener? = null

        @SuppressLint("MissingPermission")
        fun cellInfos(): List<CellInfo> = telephonyManager.allCellInfo ?: emptyList()

        fun hasNrCell(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfos().any { it is CellInfoNr }

        /** Listens (on the main thread, which the listener needs) for cell changes; null stops it. */
        @Suppress("DEPRECATION")
        fun listen(onChange: (() -> Unit)?) {
            // All work runs on the main thread in posting order, so successive calls take effect
            // in the order they were made.
            mainHandler.post {
                // The previous listener is removed first, so at most one listener is registered
                // with the TelephonyManager at a time.
                phoneStateListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
                phoneStateListener = onChange?.let {
                    // PhoneStateListener's default constructor takes the current thread's Looper,
                    // which is why it is built inside the main-thread post.
                    object : PhoneStateListener() {
                        override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) = it()
                    }
                }
                phoneStateListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_CELL_INFO) }
            }
        }
    }
}
