/*
 * Feeds telephony service-state changes into NetworkLiveData. Each non-null state is first cached
 * on the monitor and then applied to it.
 */
package app.network;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import java.util.Objects;

public final class ServiceStatePhoneListener extends PhoneStateListener {
    public final NetworkLiveData monitor;

    public ServiceStatePhoneListener(NetworkLiveData monitor) {
        this.monitor = monitor;
    }

    @Override
    @SuppressLint("NewApi")
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        Objects.toString(serviceState);
        if (serviceState != null) {
            NetworkLiveData monitor = this.monitor;
            // Cached before the update so NetworkStateReceiver can replay this same state on later
            // connectivity broadcasts.
            monitor.serviceState = serviceState;
            NetworkLiveData.updateFromServiceState(monitor, serviceState);
        }
    }
}
