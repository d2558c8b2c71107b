/*
 * Re-applies the last cached ServiceState to the shared NetworkLiveData when a connectivity
 * broadcast arrives. The broadcast only triggers the refresh. Nothing changes until a
 * ServiceStatePhoneListener has stored a state on that same monitor.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.telephony.ServiceState;

import java.util.Objects;

public final class NetworkStateReceiver extends BroadcastReceiver {
    public final NetworkLiveData monitor;

    public NetworkStateReceiver(NetworkLiveData monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Objects.toString(context);
        Objects.toString(intent);
        // Only an intent that carries a networkInfo extra causes a refresh, and the extra's
        // contents are never read.
        NetworkInfo extraInfo = intent != null ? (NetworkInfo) intent.getParcelableExtra("networkInfo") : null;
        if (extraInfo != null) {
            NetworkLiveData monitor = this.monitor;
            ServiceState state = monitor.serviceState;
            if (state != null) {
                NetworkLiveData.updateFromServiceState(monitor, state);
            }
        }
    }
}
