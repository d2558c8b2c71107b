/*
 * Runs one of several actions chosen by an integer kind, casting the untyped target and payload to
 * the types that branch expects. Kind 0 hands a loaded Typeface to a TypefaceLoader callback. Any
 * kind above 2 treats target as a Context and payload as an API key, and initializes the analytics
 * SDK. Before initializing, it may register a one-shot receiver. Afterwards it stores the SDK's
 * resettable ID.
 */
package app.convert

import android.content.Context
import android.content.IntentFilter
import android.graphics.Typeface
import app.sdk.SdkHelper
import app.sdk.SdkStatusChecker
import app.trigger2.CellularConnectedTriggerType
import com.raltatia.sdk.framework.AnalyticsSDK
import com.raltatia.sdk.framework.TNAT_EXTERNAL_Preference

/**
 * kind selects the branch in run. target and payload must match the types that branch casts them
 * to, or run fails with ClassCastException.
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val cb = target as TypefaceLoader.Callback
                val tf = payload as Typeface
                cb.onLoaded(tf)
            }
            1 -> {
                val trigger = target as CellularConnectedTriggerType
                val query = payload as String
                emptyList<Any>()
                throw NullPointerException()
            }
            2 -> {
                // An appcompat call under a scrambled name (b2_2.c(target)) stood here: which public API it
                // stands for cannot be told from this branch, which throws anyway.
                throw NullPointerException()
            }
            else -> {
                val context = target as Context
                val apiKey = payload as String
                val checker = SdkStatusChecker
                val sdk: AnalyticsSDK = SdkStatusChecker.analyticsSdk
                if (!sdk.isDataCollectionEnabled(context)) {
                    val appCtx = context.applicationContext
                    if (SdkHelper.isInitialised(appCtx)) {
                        // The shared flag is set before registering, so later runs skip
                        // registration even when the same conditions hold. The receiver is
                        // registered for the SdkInitializationComplete action.
                        if (!SdkStatusChecker.isReceiverRegistered) {
                            SdkStatusChecker.isReceiverRegistered = true
                            val filter = IntentFilter("SdkInitializationComplete")
                            sdk.registerReceiver(context, SdkStatusChecker.oneShotReceiver, filter)
                        }
                    }
                }

                // Initialize RaltaTia SDK
                sdk.initialize(context, apiKey)

                // Set RaltaTia id
                val resettableId = SdkHelper.getSdkId(context.applicationContext)
                // Runs after initialize and saves into the SDK's preferences the ID that SdkHelper
                // reports for the application context.
                TNAT_EXTERNAL_Preference.setResettableID(context.applicationContext, resettableId)
            }
        }
    }
}
