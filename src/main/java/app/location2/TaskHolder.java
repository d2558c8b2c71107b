package app.location2;

/**
 * Carries the completion source for a pending task.
 */
public final class TaskHolder extends n1_2 {
    public final h5.k_2 taskCompletionSource;

    public TaskHolder(h5.k_2 taskCompletionSource) {
        super();
        this.taskCompletionSource = taskCompletionSource;
    }
}
