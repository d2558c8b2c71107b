/*
 * Registers a broadcast receiver with a callback handler and flags; the null permission means no
 * broadcaster permission is required.
 */
package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public final class ReceiverRegistrationCompat {
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, Handler scheduler, int flags) {
        context.registerReceiver(receiver, filter, null, scheduler, flags);
    }
}
