/*
 * Any broadcast with a non-null context makes the held LocationLiveData re-read its location
 * settings. The intent's action and extras are ignored.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RefreshReceiver extends BroadcastReceiver {
    public final LocationLiveData holder;

    public RefreshReceiver(LocationLiveData holder) {
        this.holder = holder;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null) {
            holder.updateLocationSettings();
        }
    }
}
