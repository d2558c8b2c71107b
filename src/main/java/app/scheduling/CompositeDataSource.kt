/*
 * Presents several TriggerType sources as one, using Long.MIN_VALUE to mean a source has no time.
 * Time queries take the minimum over sources that report a time, while flushUntil keeps flushing
 * the sources that are due until none flushes anything. hasPending and discardUntil are passed on
 * to each source. Every method casts sources to Array<TriggerType>, so an instance made with the
 * repository or crash reporter constructor throws ClassCastException on any call.
 */
package app.scheduling

import app.crash.CrashReporter
import storage.KeyValueRepository

class CompositeDataSource : TriggerType {
    val sources: Any

    constructor(keyValueDatabaseHelper: KeyValueRepository) {
        sources = keyValueDatabaseHelper
    }

    constructor(crashReporter: CrashReporter) {
        sources = crashReporter
    }

    constructor(sources: Array<TriggerType>) {
        this.sources = sources
    }

    /**
     * Sources reporting 50, MIN_VALUE and 30 give 30; if all report MIN_VALUE, or there are none,
     * the result is MIN_VALUE.
     */
    override fun getEarliestTime(): Long {
        val sources = this.sources as Array<TriggerType>
        var time = Long.MAX_VALUE
        for (src in sources) {
            val earliestTime = src.getEarliestTime()
            if (earliestTime != Long.MIN_VALUE) {
                time = minOf(time, earliestTime)
            }
        }
        return if (time == Long.MAX_VALUE) Long.MIN_VALUE else time
    }

    override fun flushUntil(timeLimit: Long): Boolean {
        var totalFlushed = false

        // Each round recomputes the earliest time, so a source that became due after another was
        // flushed is picked up next round; the result tells whether any round flushed.
        do {
            val earliestTime = getEarliestTime()
            if (earliestTime == Long.MIN_VALUE) {
                break
            }

            var keepIterating = false
            val sources = this.sources as Array<TriggerType>
            for (src in sources) {
                val eventTime = src.getEarliestTime()
                // The source holding the overall earliest time is flushed even when that time lies
                // past timeLimit, while the others are flushed only when their earliest time is at
                // most timeLimit.
                if (eventTime == earliestTime || (eventTime != Long.MIN_VALUE && eventTime <= timeLimit)) {
                    // or evaluates both sides, so every chosen source is flushed even after
                    // another has returned true.
                    keepIterating = src.flushUntil(timeLimit) or keepIterating
                }
            }
            totalFlushed = keepIterating or totalFlushed
        } while (keepIterating)

        return totalFlushed
    }

    override fun hasPending(): Boolean {
        val sources = this.sources as Array<TriggerType>
        for (src in sources){
            // Stops at the first source with pending work.
            if (src.hasPending()) {
                return true
            }
        }
        return false
    }

    override fun getLatestTime(): Long {
        val sources = this.sources as Array<TriggerType>
        var time = Long.MAX_VALUE
        for (src in sources) {
            val earliestTime = src.getLatestTime()
            if (earliestTime != Long.MIN_VALUE) {
                time = minOf(time, earliestTime)
            }
        }
        return if (time == Long.MAX_VALUE) Long.MIN_VALUE else time
    }

    override fun discardUntil(timeLimit: Long) {
        val sources = this.sources as Array<TriggerType>
        for (src in sources){
            src.discardUntil(timeLimit)
        }
    }

}
