package app.tasks

import android.annotation.SuppressLint
import android.os.Bundle
import app.device2.AppComponent

@SuppressLint("NewApi")
internal class ServiceCommand(serviceLocator: AppComponent) : BaseServiceCommand(serviceLocator) {

    /**
     * The cast throws ClassCastException when the parameters are not BundleParameters.
     */
    override fun execute(commandParameters: BaseServiceCommand.Parameters) {
        // Nothing runs for this command beyond the parameter type check
        commandParameters as BundleParameters
    }

    class BundleParameters(bundle: Bundle) : BaseServiceCommand.Parameters(bundle)
}
