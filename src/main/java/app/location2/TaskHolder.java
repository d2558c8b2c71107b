/*
 * A ListenerStatusCallbackStub subclass that stores the TaskCompletionSource passed to its
 * constructor in a public final field.
 */
package app.location2;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskHolder extends ListenerStatusCallbackStub {
    public final TaskCompletionSource taskCompletionSource;

    public TaskHolder(TaskCompletionSource taskCompletionSource) {
        super();
        this.taskCompletionSource = taskCompletionSource;
    }
}
