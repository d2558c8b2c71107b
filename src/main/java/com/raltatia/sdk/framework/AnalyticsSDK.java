package com.raltatia.sdk.framework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The SDK as the host app sees it: start with a deployment key, the data-collection flag, and
 * the SDK's in-process broadcasts.
 */
public final class AnalyticsSDK {

    /**
     * The constructor is package-private, so hosts get the single instance from SDKFactory.
     */
    AnalyticsSDK() {
    }

    /** Starts the SDK on its own thread; it runs only once the deployment key is accepted. */
    public void initialize(Context context, String apiKey) {
        // The cast needs the application context to be an Application.
        TNAT_SDK.initializeRunningInService(apiKey, (Application) context.getApplicationContext());
    }

    public boolean isDataCollectionEnabled(Context context) {
        return TUConfiguration.getDataCollectionEnabled(context);
    }

    /**
     * Returns whether the SDK accepted the registration.
     */
    public boolean registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return TNAT_SDK.registerReceiver(context, receiver, filter);
    }

    public boolean unRegisterReceiver(Context context, BroadcastReceiver receiver) {
        return TNAT_SDK.unRegisterReceiver(context, receiver);
    }
}
