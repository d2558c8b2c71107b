/*
 * Process-wide singleton holding receiver and filter pairs. sendBroadcast matches an intent
 * against each filter under the lock, then posts onReceive for each match to the main looper.
 * Delivery is therefore asynchronous, and the sender returns before any receiver runs.
 */
package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get the SDK's intents on the main thread,
 * and nothing leaves the process.
 */
final class TUBroadcastManager {
    private static TUBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is {receiver, filter}. A receiver registered twice gets an intent once per
     * matching entry.
     */
    private final List<Object[]> registrations = new ArrayList<>();

    private TUBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized TUBroadcastManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept whatever context the first caller passes, and
            // contexts from later calls are ignored.
            instance = new TUBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Walking backwards keeps remove(i) from skipping entries. Matching is by identity, and
        // every entry of that receiver is dropped.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i)[0] == receiver) {
                registrations.remove(i);
            }
        }
    }

    /** Delivers the intent to every matching receiver; false when none matched. */
    public boolean sendBroadcast(final Intent intent) {
        // Matches are copied under the lock and posted outside it. An unregister after the copy
        // does not cancel an intent already posted.
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Object[] r : registrations) {
                IntentFilter filter = (IntentFilter) r[1];
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "TUBroadcastManager") >= 0) {
                    targets.add((BroadcastReceiver) r[0]);
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(appContext, intent);
                }
            });
        }
        // True only means at least one filter matched, not that any receiver has run yet.
        return !targets.isEmpty();
    }
}
