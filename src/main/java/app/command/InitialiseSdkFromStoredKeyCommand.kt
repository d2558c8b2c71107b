package app.command

import app.device2.AppComponent
import app.sdk.SdkHelper
import app.tasks.Command

/** Initialises the engine again with the key it kept, after an app upgrade; nothing without one. */
class InitialiseSdkFromStoredKeyCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        // With no stored key nothing runs; the key is not checked beyond being present.
        serviceLocator.sdkPreferences().preferences.getString(AppComponent.KEY_SECRET, null)?.let {
            SdkHelper.initialise(serviceLocator.context(), it)
        }
    }
}
