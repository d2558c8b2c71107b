package app.trigger

import app.trigger2.BaseTrigger

/**
 * A source of one kind of device state that tells its [listener] when that state changed, so the
 * triggers reading it are checked again.
 */
interface TriggerDataSource {

    /** Told that a data source's state changed. */
    fun interface Callback {
        /**
         * Gets the source whose state changed.
         */
        fun onStateUpdated(dataSource: BaseTrigger)
    }

    /**
     * While this is null, state changes are not reported.
     */
    var listener: Callback?
}
