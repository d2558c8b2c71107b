/*
 * Lets one Runnable type carry three deliveries, with target and argument cast by kind: a network
 * name to a listener's callback, a crash-file supplier to a buffer, or a location to a receiver's
 * listener; a kind that does not match the passed types throws ClassCastException when run.
 */
package app.tasks2

import app.config.DeviceLocation
import mellanor.CrashFileBuffer
import location.LocationReceiver
import suppliers.CrashFileSupplier

// Runs one of several small tasks, chosen by kind.
class DispatchTask(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 ->
                (target as NameCallback.Listener).let { trigger ->
                    val networkName = argument as String
                    trigger.callback.onName(networkName)
                }
            1 ->
                (target as CrashFileBuffer).let { writer ->
                    val callback = argument as CrashFileSupplier
                    // The lock makes the null check and the add one step for any code synchronized
                    // on the same buffer: while values is null the supplier is queued, otherwise
                    // get() runs at once and its value is stored.
                    synchronized(writer) {
                        if (writer.values == null) {
                            writer.suppliers.add(callback)
                        } else {
                            writer.values.add(callback.get())
                        }
                    }
                }
            else ->
            (target as LocationReceiver).let { locationReceiver ->
                val deviceLocation = argument as DeviceLocation
                // Every kind other than 0 and 1 lands here, and with no listener set the location
                // is dropped.
                locationReceiver.listener?.onLocationChanged(deviceLocation)
            }
        }
    }

}
