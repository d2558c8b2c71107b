package threading

import java.util.concurrent.ThreadFactory

/**
 * Makes the thread that samples a throughput test's progress while it runs.
 */
class Tracker : ThreadFactory {
    /**
     * Every monitor thread gets the same name.
     */
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "throughput-monitor")
}
