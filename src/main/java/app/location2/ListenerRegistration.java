package app.location2;

import j4.ApiClientBase;
import h5.TaskCompletionSource;
import k4.ListenerHolder;
import k4.RegistrationMethod;

/**
 * Registers a listener once: registering takes the key and clears the holder so a later register
 * sees no key.
 */
public final class ListenerRegistration implements RegistrationMethod, FusedLocationController {
    public final ListenerDispatcher dispatcher;
    public ListenerHolder registration;
    public final RequestHandler handler;
    public boolean active;

    @Override
    public void register(ApiClientBase.Client client, Object taskCompletionSource) {
        LocationClient locationClient = (LocationClient)client;
        TaskCompletionSource task = (TaskCompletionSource)taskCompletionSource;

        ListenerHolder.ListenerKey key;
        boolean active;
        // Key and flag are captured and the holder cleared under one lock, so a concurrent flush
        // or holder swap cannot interleave.
        synchronized (this) {
            key = this.registration.key;
            active = this.active;
            this.registration.clear();
        }

        // No key means the listener was already released; the task then completes with false.
        if (key == null) {
            task.a(Boolean.FALSE);
            return;
        }

        // Called outside the lock so the handler's work cannot block other synchronized methods.
        handler.handle(locationClient, key, active, task);
    }

    @Override
    public void flush() {
        ListenerHolder.ListenerKey key = null;
        synchronized (this) {
            // Cleared before release so a later register reports the listener as inactive.
            this.active = false;
            key = this.registration.key;
        }
        if (key != null) {
            this.dispatcher.release(key, 2441);
        }
    }

    public ListenerRegistration(ListenerDispatcher dispatcher, ListenerHolder holder, RequestHandler handler) {
        this.dispatcher = dispatcher;
        this.active = true;
        this.registration = holder;
        this.handler = handler;
    }

    @Override
    public synchronized void setListenerHolder(ListenerHolder holder) {
        ListenerHolder current = this.registration;
        // Replacing the holder clears the previous one; setting the same holder again is a no-op.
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
