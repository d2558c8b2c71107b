/*
 * Binder callback that completes a TaskCompletionSource from the call's status via
 * TaskUtil.setResultOrApiException: the stored value on success, an ApiException otherwise. Flush
 * notifications are ignored.
 */
package app.location2;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultNotifier extends FusedCallbackStub {
    public final Object value;
    public final TaskCompletionSource taskCompletionSource;

    @Override
    public final void onResult(StatusResult statusResult) {
        TaskUtil.setResultOrApiException(statusResult.status, value, taskCompletionSource);
    }

    @Override
    public final void onFlush() {
    }

    public ResultNotifier(Boolean value, TaskCompletionSource taskCompletionSource) {
        super();
        this.value = value;
        this.taskCompletionSource = taskCompletionSource;
    }
}
