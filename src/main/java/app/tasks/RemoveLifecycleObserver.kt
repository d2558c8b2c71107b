package app.tasks

import androidx.lifecycle.LifecycleOwner
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class RemoveLifecycleObserver(
    private val owner: LifecycleOwner?,
    private val listener: ApplicationLifecycleListener
) : () -> Unit {

    /**
     * Does nothing when owner is null; the listener is then left as it was.
     */
    override fun invoke() {
        owner?.lifecycle?.removeObserver(listener)
    }
}
