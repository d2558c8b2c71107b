/*
 * Binder callback for a flush request: onResult passes the call's status and the task source to
 * r4.a_2.F, and onFlush runs the stored ClientFlusher's c(), which posts a ClientFlushNotifier.
 */
package app.location2;

public final class FlushLocationsNotifier extends FusedCallbackStub {
    public final h5.k_2 taskCompletionSource;
    public final b5.r_2 flushCallback;

    @Override
    public final void onResult(StatusResult statusResult) {
        r4.a_2.F(statusResult.status, null, taskCompletionSource);
    }

    public FlushLocationsNotifier(h5.k_2 taskCompletionSource, ClientFlusher clientFlusher) {
        super();
        this.taskCompletionSource = taskCompletionSource;
        this.flushCallback = clientFlusher;
    }

    @Override
    public final void onFlush() {
        this.flushCallback.c();
    }
}
