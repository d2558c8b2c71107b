/*
 * Gets the base TelephonyManager and returns it as is on old SDKs or without phone-state
 * permission. Otherwise it walks the active subscriptions and builds a manager scoped to each one.
 * It keeps the first scoped manager that passes the data check and falls back to the base manager.
 */
package app.ui2

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.permissions.PermissionsRepository

/**
 * Provides the TelephonyManager scoped to the subscription used for mobile data.
 *
 * Resolves the matching subscription and builds a TelephonyManager for that SIM when
 * possible, falling back to the default instance otherwise.
 */
class DataTelephonyProvider(
    private val permissionChecker: PermissionsRepository,
) {

    /**
     * Returns null only when the telephony system service is missing or is not a TelephonyManager.
     */
    fun getTelephonyManager(context: Context): TelephonyManager? {
        val baseTelephonyManager = context.applicationContext
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return null

        // Below N `createForSubscriptionId` and `getDefaultDataSubscriptionId` are unavailable,
        // and the subscription list needs phone-state permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !permissionChecker.hasPhoneStatePermission()) {
            return baseTelephonyManager
        }

        val subscriptionManager =
            context.applicationContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
                as? SubscriptionManager

        val scopedManager = subscriptionManager
            ?.activeSubscriptionInfoList
            ?.firstNotNullOfOrNull { subscriptionInfo ->
                val scopedManager = subscriptionInfo?.let {
                    baseTelephonyManager.createForSubscriptionId(it.subscriptionId)
                }

                scopedManager?.takeIf {
                    // On O and later, each scoped manager is asked whether data is enabled on it.
                    // When several pass, the order of the active list decides which one wins.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        it.isDataEnabled
                    } else {
                        val subscriptionId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            SubscriptionManager.getDefaultDataSubscriptionId()
                        } else {
                            0
                        }

                        // Before O, only the subscription whose id equals the default data
                        // subscription id is kept.
                        subscriptionId == subscriptionInfo.subscriptionId
                    }
                }
            }

        // Used when the subscription service is absent, the list is null or empty, or no
        // subscription passes the check.
        return scopedManager ?: baseTelephonyManager
    }
}
