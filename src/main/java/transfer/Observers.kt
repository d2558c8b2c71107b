package transfer

/**
 * Base of a multi-thread transfer test: its [result], whether it has [finished], and the [listener]
 * told when it completes.
 */
abstract class Observers {
    enum class TestType { DOWNLOAD, UPLOAD }

    /** Told the final result when a test completes. */
    fun interface Listener {
        fun onComplete(type: TestType, result: LatencyResult)
    }

    var listener: Listener? = null
    /**
     * One result per test, shared by its workers and handed to the listener.
     */
    val result = LatencyResult()

    /**
     * Volatile: worker loops poll it while another thread sets it.
     */
    @Volatile
    var finished = false

    /** Ends the test and returns its event report. */
    abstract fun stop(): String
}
