package app.command

import app.crash.SentryCrashReporter
import app.device2.AppComponent
import app.tasks.Command

/** Initialises the engine with [apiKey]: keeps the key and records the engine initialised. */
class InitialiseSdkCommand(private val serviceLocator: AppComponent, private val apiKey: String) : Command {
    override fun run() {
        // This stored key is what InitialiseSdkFromStoredKeyCommand reads back after an upgrade.
        serviceLocator.sdkPreferences().preferences.edit().putString(AppComponent.KEY_SECRET, apiKey).apply()
        serviceLocator.initialisationRepository().setInitialised(true)
        // The key is the encrypted secrets, which hold the crash reporter's DSN.
        (serviceLocator.getCrashReporter() as? SentryCrashReporter)?.initialise(apiKey)
    }
}
