/*
 * Ties a location listener holder to a request handler. accept runs as a remote call against a
 * client, and flush marks the registration inactive and unregisters its listener. The holder and
 * the active flag are shared between threads and are read or changed under the object's lock.
 */
package app.location2;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRegistration implements RemoteCall, FusedLocationController {
    public final GoogleApi dispatcher;
    public ListenerHolder registration;
    public final RequestHandler handler;
    public boolean active;

    @Override
    public void accept(Object client, Object taskCompletionSource) {
        GmsClient locationClient = (GmsClient)client;
        TaskCompletionSource task = (TaskCompletionSource)taskCompletionSource;

        ListenerHolder.ListenerKey key;
        boolean active;
        // The key and the active flag are read, and the holder is cleared, in one locked step, so
        // a concurrent flush cannot interleave; the handler then runs outside the lock.
        synchronized (this) {
            key = this.registration.getListenerKey();
            active = this.active;
            this.registration.clear();
        }

        // A holder with no key completes the task with false and skips the handler.
        if (key == null) {
            task.setResult(Boolean.FALSE);
            return;
        }

        handler.handle(locationClient, key, active, task);
    }

    @Override
    public void flush() {
        ListenerHolder.ListenerKey key = null;
        synchronized (this) {
            this.active = false;
            key = this.registration.getListenerKey();
        }
        if (key != null) {
            this.dispatcher.doUnregisterEventListener(key, 2441);
        }
    }

    public ListenerRegistration(GoogleApi dispatcher, ListenerHolder holder, RequestHandler handler) {
        this.dispatcher = dispatcher;
        this.active = true;
        this.registration = holder;
        this.handler = handler;
    }

    @Override
    public synchronized void setListenerHolder(ListenerHolder holder) {
        ListenerHolder current = this.registration;
        // Replacing the holder with a different one clears the old one first; passing the current
        // holder again does nothing.
        if (current != holder) {
            current.clear();
            this.registration = holder;
        }
    }

    @Override
    public synchronized ListenerHolder getListenerHolder() {
        return this.registration;
    }
}
