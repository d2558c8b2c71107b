/*
 * IStatusCallback binder stub that completes a TaskCompletionSource when a Status arrives: the
 * stored value on success, an ApiException otherwise, via TaskUtil. SetMockModeExecutor passes
 * null, so success there yields a null result.
 */
package app.location2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultHolder extends IStatusCallback.Stub {
    public final Object value;
    public final TaskCompletionSource taskCompletionSource;

    public TaskResultHolder(Boolean value, TaskCompletionSource taskCompletionSource) {
        super();
        this.value = value;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, value, taskCompletionSource);
    }
}
