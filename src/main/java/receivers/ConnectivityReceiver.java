/*
 * Bound to one MainActivity: on each broadcast, it reads the active network from
 * ConnectivityManager and reports a single connected flag to that activity.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Tells the main screen when the device's connection comes or goes.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as disconnected, so the
        // activity gets false rather than null.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        activity.onConnectionChanged(info != null && info.isConnected());
    }
}
