package app.command

import app.device2.AppComponent
import app.tasks.Command

/** Keeps whether the app is in the foreground, for the tasks that run only while it is or is not. */
class SetAppVisibilityCommand(private val serviceLocator: AppComponent, private val appVisible: Boolean) : Command {
    override fun run() {
        serviceLocator.sdkPreferences().preferences.edit().putBoolean(AppComponent.KEY_APP_VISIBLE, appVisible).apply()
    }
}
