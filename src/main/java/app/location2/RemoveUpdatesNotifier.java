package app.location2;

/**
 * Settles the removal task with no value; a flush signal is forwarded to the location callback.
 */
public final class RemoveUpdatesNotifier extends FusedCallbackStub {
    public final h5.k_2 taskCompletionSource;
    public final b5.u_2 locationCallback;

    @Override
    public final void onResult(StatusResult statusResult) {
        r4.a_2.F(statusResult.status, null, taskCompletionSource);
    }

    public RemoveUpdatesNotifier(h5.k_2 taskCompletionSource, m0_2 locationCallback) {
        super();
        this.taskCompletionSource = taskCompletionSource;
        this.locationCallback = locationCallback;
    }

    @Override
    public final void onFlush() {
        this.locationCallback.zze();
    }
}
