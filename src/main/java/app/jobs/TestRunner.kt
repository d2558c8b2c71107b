package app.jobs

import transfer.Observers

/**
 * Runner of one transfer test (its [session]): reports the run's events under [eventName] and
 * tells how long the run has taken.
 */
interface TestRunner {
    val eventName: String
    /**
     * The observers of the transfer test this runner drives.
     */
    val session: Observers

    fun reportEvent(name: String, type: String, message: String)

    fun getElapsedTime(): Long
}
