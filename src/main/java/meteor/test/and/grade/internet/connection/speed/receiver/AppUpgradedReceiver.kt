package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.receiver2.AppUpgradeRegistrar
import app.tasks.ExecutionType
import datacollection.DataCollectionService
import koin.bridge.ServiceLocator

/**
 * Told when the app has been replaced by a new version: it starts data collection again, so the
 * engine picks up its stored state under the new version.
 */
class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            ServiceLocator.get<DataCollectionService>(DataCollectionService::class.java).start()
        }
    }

    /** Registers the receiver on the application context. */
    object Registrar {
        @JvmStatic
        fun register(context: Context) {
            AppUpgradeRegistrar(context, AppUpgradedReceiver(), IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED)).run()
        }
    }

    companion object {
        /** The id of the engine command that an upgrade calls for. */
        @JvmField
        val code = ExecutionType.POKE_SDK_AFTER_UPGRADE.id
    }
}
