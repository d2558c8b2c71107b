/*
 * When the timer fires, reports an ERROR event naming the timeout, then stops the runner's
 * session.
 */
package app.jobs

import java.util.TimerTask

class TimeoutTask(private val timeoutMs: Long, private val runner: TestRunner) : TimerTask() {
    override fun run() {
        val msg = "Timer has expired after $timeoutMs"
        runner.reportEvent(runner.eventName, "ERROR", msg)
        runner.session.stop()
    }
}
