/*
 * Performs the remote request for ListenerRegistration.accept, given the client, the listener key,
 * the active flag and the task to complete.
 */
package app.location2;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public interface RequestHandler {
    void handle(GmsClient client, ListenerHolder.ListenerKey key, boolean active, TaskCompletionSource task);
}
