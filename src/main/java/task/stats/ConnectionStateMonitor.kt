package task.stats

import app.config.DeviceConnection

/** Follows the device's data connection. */
interface ConnectionStateMonitor {

    /** Told of each new data connection. */
    fun interface Listener {
        /**
         * A fun interface, so a lambda can serve as the listener.
         */
        fun onConnectionChanged2(connection: DeviceConnection)
    }
}
