package measure

import network.EventRecorder

/** Elapsed time of a running test, told by its owner, beside the event log it belongs to. */
abstract class DurationWork(val metrics: EventRecorder) {
    /**
     * Asked for while the test runs; the subclass supplies the figure.
     */
    abstract fun getElapsedTime(): Long
}
