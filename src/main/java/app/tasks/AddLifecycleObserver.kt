package app.tasks

import androidx.lifecycle.LifecycleOwner
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class AddLifecycleObserver(private val owner: LifecycleOwner?, private val listener: ApplicationLifecycleListener): () -> Unit {

    /**
     * Does nothing when owner is null, so the listener is never registered.
     */
    override fun invoke() {
        owner?.lifecycle?.addObserver(listener)
    }
}
