package app.tasks

import androidx.lifecycle.v_2
import com.raltatia.sdk.domain.ApplicationLifecycleListener

class AddLifecycleObserver(private val owner: v_2?, private val listener: ApplicationLifecycleListener): () -> Unit {

    /**
     * Does nothing when owner or its p is null, so the listener is never registered.
     */
    override fun invoke() {
        owner?.p?.c(listener)
    }
}
