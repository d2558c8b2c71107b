package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.receiver2.AppUpgradeRegistrar
import app.tasks.ExecutionType
import android.os.Bundle
import app.bundle.putEnum
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * Told when the app has been replaced by a new version: it asks the engine's service to
 * initialise the engine again from the key it kept, so the engine goes on under the new version.
 */
class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored.
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            // The command is stored with putEnum under "EXECUTION_TYPE"; the service reads the
            // command from this bundle.
            val bundle = Bundle().apply { putEnum("EXECUTION_TYPE", ExecutionType.POKE_SDK_AFTER_UPGRADE) }
            context.startService(TaskSdkService.a(context, bundle))
        }
    }

    /** Registers the receiver on the application context. */
    object Registrar {
        @JvmStatic
        fun register(context: Context) {
            // Listens only for ACTION_MY_PACKAGE_REPLACED, the broadcast this app gets after it is
            // updated.
            AppUpgradeRegistrar(context, AppUpgradedReceiver(), IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED)).run()
        }
    }

    companion object {
        /** The id of the engine command that an upgrade calls for. */
        @JvmField
        val code = ExecutionType.POKE_SDK_AFTER_UPGRADE.id
    }
}
