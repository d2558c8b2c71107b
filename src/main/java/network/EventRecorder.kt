package network

/**
 * Log of what happened during one measurement (threads started, data flowing, errors), each event
 * with its time in ms from the test's start and optional named values; [buildReport] gives it as
 * the text a result stores.
 */
class EventRecorder {
    /** A named value attached to an event, e.g. the thread's name. */
    class Param(val value: String, val name: String)

    private val events = ArrayList<String>()

    /**
     * Synchronized, so several threads of one test can record at the same time.
     */
    @Synchronized
    fun record(event: String, params: Array<Param>?, elapsedMs: Long) {
        val values = params?.joinToString(",") { "${it.name}=${it.value}" }
        /**
         * E.g. "1500:THREAD_START[NAME=t1]"; with null or empty params it is just
         * "1500:THREAD_START".
         */
        events.add(if (values.isNullOrEmpty()) "$elapsedMs:$event" else "$elapsedMs:$event[$values]")
    }

    fun recordError(error: Throwable, elapsedMs: Long) {
        record("ERROR", arrayOf(Param(error.toString(), "EXCEPTION")), elapsedMs)
    }

    @Synchronized
    fun buildReport(): String = events.joinToString("|")
}
