package app.command

import app.device2.AppComponent
import app.tasks.Command
import datacollection.DataCollectionService
import org.koin.java.KoinJavaComponent

/** Starts data collection: the configured tasks are scheduled and their triggers registered. */
class StartCollectionCommand(private val serviceLocator: AppComponent) : Command {
    override fun run() {
        KoinJavaComponent.get<DataCollectionService>(DataCollectionService::class.java).start()
    }
}
