package app.command

import app.device2.AppComponent
import app.device2.ServiceLocator
import app.tasks.Command

/** Keeps whether the app is in the foreground, for the tasks that run only while it is or is not. */
class SetAppVisibilityCommand(private val serviceLocator: AppComponent, private val appVisible: Boolean) : Command {
    override fun run() {
        // Written with apply(); the repository below is updated right away and does not wait for
        // that write.
        serviceLocator.sdkPreferences().preferences.edit().putBoolean(AppComponent.KEY_APP_VISIBLE, appVisible).apply()
        // The app lifecycle triggers read the visibility from the engine graph's trigger source.
        koin.bridge.ServiceLocator.get<ServiceLocator>(ServiceLocator::class.java).triggerFactory()
            .appLifecycleDataSource.appVisibilityRepository.setAppVisible(appVisible)
    }
}
