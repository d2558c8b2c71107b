package app.tasks

import android.os.Bundle
import app.device2.AppComponent

/** A command a service of the engine runs with the arguments it was started with. */
abstract class BaseServiceCommand(val serviceLocator: AppComponent) {
    /**
     * Runs the command once with the arguments its service was started with.
     */
    abstract fun execute(commandParameters: Parameters)

    /** The arguments a service was started with. */
    open class Parameters(val bundle: Bundle)
}
