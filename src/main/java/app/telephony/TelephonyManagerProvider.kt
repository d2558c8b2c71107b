package app.telephony

import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * The device's telephony managers, one per subscription: the default one, and one for each active
 * subscription where the app may read them.
 */
class TelephonyManagerProvider(private val context: Context) {

    fun telephonyManagers(): Map<Int, TelephonyManager> {
        val base = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The default subscription goes in first and keeps its place. An active subscription with
        // the same id replaces it with a manager bound to that id.
        val managers = linkedMapOf(SubscriptionManager.getDefaultSubscriptionId() to base)
        try {
            // A missing SubscriptionManager or a null list leaves only the default.
            context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList.orEmpty().forEach {
                managers[it.subscriptionId] = base.createForSubscriptionId(it.subscriptionId)
            }
        } catch (e: SecurityException) {
            // Without the phone-state permission only the default manager is known.
        }
        return managers
    }
}
