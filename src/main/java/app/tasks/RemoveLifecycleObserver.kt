package app.tasks

import androidx.lifecycle.v_2
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class RemoveLifecycleObserver(
    private val owner: v_2?,
    private val listener: ApplicationLifecycleListener
) : () -> Unit {

    /**
     * Does nothing when owner or its p is null; the listener is then left as it was.
     */
    override fun invoke() {
        owner?.p?.a(listener)
    }
}
