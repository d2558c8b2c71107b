/*
 * Answers per-subscription SIM questions for the CallStateTriggerType interface, using
 * SubscriptionManager and the static default-subscription ids. It returns null or empty results
 * when permission, platform level or data is missing. Most per-subscription getters go through
 * getSubscriptionInfo, which checks the phone-state permission and absorbs NoClassDefFoundError.
 * The default subscription id is read once at construction, and the MCC/MNC JSON is built on the
 * first call and then reused.
 */
package app.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import app.device2.DeviceSdk
import com.raltatia.sdk.framework.ActiveDataSubscriptionCompat
import net.alletec.CallStateTriggerType
import org.json.JSONArray
import app.permissions.PermissionChecker

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
@SuppressLint("MissingPermission")
class SimInfoProvider(
    private val deviceSdk: DeviceSdk,
    private val permissionChecker: PermissionChecker,
    private val subscriptionManager: SubscriptionManager?
) : CallStateTriggerType {
    // Computed on first request and cached afterwards
    private lateinit var _mccMncJson: String

    /**
     * Read once when the object is built, so later changes to the active data subscription are not
     * picked up. The value is null before Android 11.
     */
    private val defaultSubscriptionId: Int? =
        if (deviceSdk.isAndroid11OrLater) ActiveDataSubscriptionCompat.getActiveDataSubscriptionId() else null

    override fun getActiveSubscriptionCount(): Int? {
        return if (permissionChecker.hasReadPhoneStatePermission() == true) {
            subscriptionManager?.activeSubscriptionInfoCount
        } else {
            null
        }
    }

    override fun isTypeMatchA(subId: Int): Boolean {
        // Before Nougat the compared value is -1, so only a subId of -1 matches. The same holds
        // for the other isTypeMatch methods.
        val name = if (deviceSdk.isNougatOrLater) {
            SubscriptionManager.getDefaultDataSubscriptionId()
        } else {
            -1
        }
        return name == subId
    }

    override fun isTypeMatchB(subId: Int): Boolean {
        val name = if (deviceSdk.isNougatOrLater) {
            SubscriptionHelper.getDefaultVoiceSubscriptionId()
        } else {
            -1
        }
        return name == subId
    }

    override fun isTypeMatchC(subId: Int): Boolean {
        val name = if (deviceSdk.isNougatOrLater) {
            app.device.SubscriptionHelper.getDefaultSubscriptionId()
        } else {
            -1
        }
        return name == subId
    }

    override fun isTypeMatchD(subId: Int): Boolean {
        val name = if (deviceSdk.isNougatOrLater) {
            SubscriptionManager.getDefaultSmsSubscriptionId()
        } else {
            -1
        }
        return name == subId
    }

    fun getSubscriptionInfo(subId: Int): SubscriptionInfo? {
        if (permissionChecker.hasReadPhoneStatePermission() == false) {
            return null
        }
        // On Android 10 and later, a request for the default subscription id returns null without
        // asking SubscriptionManager when that default equals Int.MAX_VALUE.
        if (deviceSdk.isAndroid10OrLater) {
            val id = if (deviceSdk.isNougatOrLater) {
                app.device.SubscriptionHelper.getDefaultSubscriptionId()
            } else {
                -1
            }
            if (subId == id && id == Int.MAX_VALUE) {
                return null
            }
        }
        // A null subscriptionManager gives null, and a NoClassDefFoundError from the call also
        // becomes null.
        return try {
            subscriptionManager?.getActiveSubscriptionInfo(subId)
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    override fun getSimSlotIndex(subId: Int): Int? {
        return getSubscriptionInfo(subId)?.simSlotIndex
    }

    override fun getDataRoaming(subId: Int): Int? {
        return getSubscriptionInfo(subId)?.getDataRoaming()
    }

    override fun getMccMnc(subId: Int): String? {
        return formatMccMnc(getSubscriptionInfo(subId))
    }

    override fun getDefaultSubscriptionId(): Int? {
        return defaultSubscriptionId
    }

    override fun getCarrierId(subId: Int): Int? {
        val subscriptionInfo = getSubscriptionInfo(subId) ?: return null
        // carrierId is read only from Android 10 on, so earlier levels give null even when the
        // info exists.
        if (!deviceSdk.isAndroid10OrLater) {
            return null
        }
        return subscriptionInfo.carrierId
    }

    override fun getMccMncString(subId: Int): String? {
        val subscriptionInfo = getSubscriptionInfo(subId)
        val mccMnc = formatMccMnc(subscriptionInfo)
        // Only the literal text null is filtered here, because a missing SubscriptionInfo already
        // yields null from formatMccMnc.
        return if (mccMnc != "null") mccMnc else null
    }

    override fun getSubscriptionId(subId: Int): Int? {
        return getSubscriptionInfo(subId)?.subscriptionId
    }

    override fun getMccMncJson(): String {
        // The first result is cached for the lifetime of this object, including an empty string
        // when permission is missing.
        if (!::_mccMncJson.isInitialized) {
            val mccMncJson: String
            if (permissionChecker.hasReadPhoneStatePermission() == false) {
                mccMncJson = ""
            } else {
                // For example, subscriptions with mcc 123 and mnc 45, and with mcc 678 and mnc 90,
                // give ["12345","67890"]. No subscriptions, a null manager or a null list give an
                // empty string.
                mccMncJson = subscriptionManager?.activeSubscriptionInfoList
                    ?.mapNotNull { formatMccMnc(it) }
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { JSONArray(it).toString() } ?: ""
            }
            _mccMncJson = mccMncJson
        }
        return _mccMncJson
    }

    override fun getActiveSubscriptionIds(): List<Int> {
        // The result is never null, because missing permission, a null manager and a null list all
        // yield an empty list.
        return if (permissionChecker.hasReadPhoneStatePermission() == true) {
            subscriptionManager?.activeSubscriptionInfoList?.map { it.subscriptionId }
        } else {
            ArrayList()
        } ?: emptyList()
    }

    override fun isEmbeddedSubscription(subscriptionId: Int): Boolean? {
        val subscriptionInfo = getSubscriptionInfo(subscriptionId)
        // isEmbedded is read only from Pie on, and earlier levels give null.
        return if (subscriptionInfo == null || !deviceSdk.isPieOrLater) {
            null
        } else {
            subscriptionInfo.isEmbedded
        }
    }

    override fun getCarrierName(subId: Int): String? {
        return getSubscriptionInfo(subId)?.getCarrierName()?.toString()
    }

    override fun getDisplayName(subId: Int): String? {
        return getSubscriptionInfo(subId)?.getDisplayName()?.toString()
    }

    companion object {

        private fun formatMccMnc(subscriptionInfo: SubscriptionInfo?): String? {
            // Joins mcc and mnc with no separator, and null input gives null.
            return subscriptionInfo?.run { "${mcc}${mnc}" }
        }
    }
}
