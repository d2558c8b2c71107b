/*
 * Static entry points that start the engine and read its state. Each query first binds
 * AppComponent to the application context and then asks one of its repositories. initialise runs
 * SdkInitializer and then a DispatchRunnable with the same key.
 */
package app.sdk

import android.app.Application
import android.content.Context
import app.convert.DispatchRunnable
import app.device2.AppComponent

internal object SdkHelper {
    @JvmStatic
    fun initialise(
        context: Context,
        clientKey: String,
    ) {
        SdkInitializer.initialiseSdk(context = context, apiConfigSecret = clientKey)
        // run is called directly, so it executes on the caller's thread after initialiseSdk
        // returns.
        DispatchRunnable(3, context, clientKey).run()
    }

    @JvmStatic
    fun getSdkId(context: Context): String = with(AppComponent) {
        setApplication(context.applicationContext as Application)
        sdkIdRepository().getSdkId()
    }

    /** Whether the user's consent to data collection was given to the engine. */
    @JvmStatic
    fun hasConsent(context: Context): Boolean = with(AppComponent) {
        setApplication(context.applicationContext as Application)
        // A missing value reads as no consent.
        sdkPreferences().preferences.getBoolean(AppComponent.KEY_CONSENT, false)
    }

    @JvmStatic
    fun isInitialised(context: Context): Boolean = with(AppComponent) {
        setApplication(context.applicationContext as Application)
        initialisationRepository().isInitialised()
    }
}
