/*
 * Starts the engine at most once per process, and only while the status repository allows it. The
 * first permitted caller starts the init task. It then re-attaches the lifecycle listener on the
 * main thread and sets up the service locator. That setup's callback starts the remaining tasks
 * only if initialisation is recorded.
 */
package app.sdk

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.device2.AppComponent
import app.tasks.AddLifecycleObserver
import app.tasks.RemoveLifecycleObserver
import java.util.concurrent.atomic.AtomicBoolean

internal object SdkInitializer {

    /**
     * Set only after canInitialise passes and never reset, so a refused call can be tried again
     * but a started one cannot run twice.
     */
    private val initStarted = AtomicBoolean(false)

    fun initialiseSdk(
        context: Context,
        apiConfigSecret: String,
    ): Unit = with(AppComponent) {
        setApplication(context.applicationContext as Application)
        if (!sdkStatusRepository().canInitialise()) {
            return
        } else {
            if (initStarted.compareAndSet(false, true)) {
                sdkTaskStarter().startInitialiseSdk(context = context, apiKey = apiConfigSecret)
                val lifecycleListener = applicationLifecycleListener
                try {
                    val lifecycleOwner = ProcessLifecycleOwner.get()
                    // Posting the removal before the add keeps the listener from being registered
                    // twice.
                    mainThreadRunner().post(RemoveLifecycleObserver(lifecycleOwner, lifecycleListener))
                    mainThreadRunner().post(AddLifecycleObserver(lifecycleOwner, lifecycleListener))
                } catch (e: Error) {
                    e.localizedMessage
                }
                initialiseServiceLocator(apiConfigSecret) { serviceLocatorInitialised(context) }
            }
        }
    }

    private fun serviceLocatorInitialised(context: Context) {
        with(SdkHelper) {
            if (isInitialised(context)) {
                AppComponent.sdkTaskStarter().startInitialiseTasks(context = context)
            }
        }
    }
}
