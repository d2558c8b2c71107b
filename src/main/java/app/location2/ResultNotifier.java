package app.location2;

/**
 * Callback that settles its task from the status of the result, passing value along; flush signals
 * are ignored.
 */
public final class ResultNotifier extends FusedCallbackStub {
    public final Object value;
    public final h5.k_2 taskCompletionSource;

    @Override
    public final void onResult(StatusResult statusResult) {
        r4.a_2.F(statusResult.status, value, taskCompletionSource);
    }

    @Override
    public final void onFlush() {
    }

    public ResultNotifier(Boolean value, h5.k_2 taskCompletionSource) {
        super();
        this.value = value;
        this.taskCompletionSource = taskCompletionSource;
    }
}
