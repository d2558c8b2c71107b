/*
 * Reports whether the engine is enabled and provides a broadcast receiver that unregisters itself
 * after its first delivery. The receiver checks the status on a new thread and discards the
 * result. It then unregisters through analyticsSdk and clears the shared registration flag.
 */
package app.sdk

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.device2.AppComponent
import com.raltatia.sdk.framework.SDKFactory

internal object SdkStatusChecker {
    internal val analyticsSdk = SDKFactory.getTheSDK()
    internal var isReceiverRegistered: Boolean = false
    private var cachedValue: String? = null
    private var cachedValueAlt: String? = null

    init {
        // Touches SdkHelper so that it is initialised.
        SdkHelper
    }

    @JvmStatic
    fun isSdkEnabled(context: Context): Boolean = with(AppComponent) {
        setApplication(context.applicationContext as Application)
        sdkStatusRepository().isEnabled()
    }

    internal val oneShotReceiver = OneShotReceiver()

    class OneShotReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            // The returned Boolean is ignored; only the call's side effects, such as binding the
            // application, remain.
            Thread { isSdkEnabled(context) }.start()
            analyticsSdk.unRegisterReceiver(context, oneShotReceiver)
            isReceiverRegistered = false
        }
    }
}
