package measure

import network.EventRecorder

/** Duration of a running test, told by its owner, beside the event log it belongs to. */
abstract class DurationTask(val metrics: EventRecorder) {
    /**
     * Asked for while the test runs; the subclass supplies the figure.
     */
    abstract fun getDuration(): Long
}
