/*
 * Shared by the flush path: ClientFlusher posts through getListenerHolder, and ClientFlushNotifier
 * calls flush.
 */
package app.location2;

import com.google.android.gms.common.api.internal.ListenerHolder;

public interface FusedLocationController {
    void setListenerHolder(ListenerHolder listenerHolder);
    ListenerHolder getListenerHolder();
    void flush();
}
