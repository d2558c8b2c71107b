/*
 * When run, registers the upgrade receiver with the given filter on the application context, so
 * the registration is not tied to the passed context's lifetime.
 */
package app.receiver2

import android.content.Context
import android.content.IntentFilter
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

class AppUpgradeRegistrar(
    val context: Context,
    val appUpgradedReceiver: AppUpgradedReceiver,
    val intentFilter: IntentFilter
) : Runnable {
    override fun run() {
        context.applicationContext.registerReceiver(appUpgradedReceiver, intentFilter)
    }
}
