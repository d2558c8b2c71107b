package app.command

import app.device2.AppComponent
import app.tasks.Command

/** Keeps the user's data-collection consent; collection starts with it and stops without it. */
class SetCollectionConsentCommand(private val serviceLocator: AppComponent, private val consentGiven: Boolean) : Command {
    override fun run() {
        // Stored first; apply() updates the in-memory preferences at once, so reads in this
        // process see the new value.
        serviceLocator.sdkPreferences().preferences.edit().putBoolean(AppComponent.KEY_CONSENT, consentGiven).apply()
        if (consentGiven) {
            StartCollectionCommand(serviceLocator).run()
        } else {
            StopCollectionCommand(serviceLocator).run()
        }
    }
}
