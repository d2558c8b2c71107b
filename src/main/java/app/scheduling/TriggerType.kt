package app.scheduling

/**
 * A source of timed events: when its earliest and latest pending events fall, and flushing or
 * discarding them up to a time.
 */
interface TriggerType {
    /** The time of the earliest pending event, or Long.MIN_VALUE when there is none. */
    fun getEarliestTime(): Long

    /** The time of the latest pending event, or Long.MIN_VALUE when there is none. */
    fun getLatestTime(): Long

    /** Flushes the pending events up to [timeLimit]; true when any was flushed. */
    fun flushUntil(timeLimit: Long): Boolean

    /**
     * Whether any event is pending. When this is false, both time getters return Long.MIN_VALUE.
     */
    fun hasPending(): Boolean

    /** Drops the pending events up to [timeLimit]. */
    fun discardUntil(timeLimit: Long)
}
