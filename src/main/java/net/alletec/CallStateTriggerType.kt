package net.alletec

/**
 * SIM and subscription facts the engine stores with its results: active subscriptions, which of
 * them is the default for data, voice, SMS and in general, and per-subscription MCC/MNC, carrier,
 * slot, roaming and eSIM flags.
 */
interface CallStateTriggerType {
    /**
     * Nullable, unlike the id list, so the count can be missing even when ids are returned.
     */
    fun getActiveSubscriptionCount(): Int?
    fun isTypeMatchA(subId: Int): Boolean
    fun isTypeMatchB(subId: Int): Boolean
    fun isTypeMatchC(subId: Int): Boolean
    fun isTypeMatchD(subId: Int): Boolean
    fun getSimSlotIndex(subId: Int): Int?
    fun getDataRoaming(subId: Int): Int?
    fun getMccMnc(subId: Int): String?
    fun getDefaultSubscriptionId(): Int?
    fun getCarrierId(subId: Int): Int?
    fun getMccMncString(subId: Int): String?
    fun getSubscriptionId(subId: Int): Int?
    fun getMccMncJson(): String
    /**
     * The ids the per-subscription getters expect as subId.
     */
    fun getActiveSubscriptionIds(): List<Int>
    fun isEmbeddedSubscription(subscriptionId: Int): Boolean?
    fun getCarrierName(subId: Int): String?
    fun getDisplayName(subId: Int): String?
}
