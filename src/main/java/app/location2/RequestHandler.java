package app.location2;

import k4.ListenerHolder;
import h5.TaskCompletionSource;

public interface RequestHandler {
    /**
     * Performs the actual request once a listener key has been taken from its holder.
     */
    void handle(LocationClient client, ListenerHolder.ListenerKey key, boolean active, TaskCompletionSource task);
}
