package app.location2;

/**
 * Holds a value and the completion source that a status result will settle; the value is typed
 * Boolean on entry but stored as Object.
 */
public final class TaskResultHolder extends k4.f_2 {
    public final Object value;
    public final h5.k_2 taskCompletionSource;

    public TaskResultHolder(Boolean value, h5.k_2 taskCompletionSource) {
        super();
        this.value = value;
        this.taskCompletionSource = taskCompletionSource;
    }
}
