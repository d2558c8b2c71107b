package app.jobs

import android.app.Application
import android.net.Network
import app.crash.ServiceStateDetector
import common.JobIdFactory
import job.BaseJob
import network.EventRecorder
import task.stats.ConnectionRepository
import task.stats.DateTimeRepository
import util.ContinuousNetworkDetector

/**
 * Base of the speed-test jobs (download throughput, ICMP, server response): keeps the run's event
 * log and watches the connection while the test runs, so a result taken across a connection change
 * is marked as such.
 */
abstract class BaseSpeedTest(
    context: Application,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val dateTimeRepository: DateTimeRepository,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val connectionRepository: ConnectionRepository,
) : BaseJob(jobIdFactory) {

    abstract val testName: String

    private var networkAtStart: Network? = null
    private var startElapsed = 0L
    /**
     * Null while the test runs; once it ends, it holds the answer as it stood at that moment.
     */
    private var changedAtEnd: Boolean? = null

    /** True once the network or the mobile service changed between the test's start and its end. */
    val connectionChanged: Boolean
        get() = changedAtEnd ?: (continuousNetworkDetector.hasChanged() || serviceStateDetector.hasChanged() ||
            connectionRepository.currentNetwork() != networkAtStart)

    override fun jobName(): String = testName

    override fun start(taskId: Long, taskName: String, dataEndpoint: String, startedAutomatically: Boolean) {
        super.start(taskId, taskName, dataEndpoint, startedAutomatically)
        // Set before anything is logged, so START is logged at an elapsed time near zero.
        startElapsed = dateTimeRepository.elapsedRealtime()
        // Cleared so that a reused job reads the detectors live again.
        changedAtEnd = null
        networkAtStart = connectionRepository.currentNetwork()
        continuousNetworkDetector.start()
        serviceStateDetector.start()
        logEvent("START")
    }

    override fun onFinish(taskName: String, taskId: Long) {
        endWatching("FINISHED")
        super.onFinish(taskName, taskId)
    }

    override fun stop(taskId: Long, taskName: String) {
        endWatching("STOPPED")
        super.stop(taskId, taskName)
    }

    /** Time since the test started, in ms. */
    fun getElapsedTime(): Long = dateTimeRepository.elapsedRealtime() - startElapsed

    /** The run's events as the text a result stores. */
    fun collectEvents(): String = eventRecorder.buildReport()

    private fun endWatching(event: String) {
        // Taken before the detector stops, so the answer reflects the whole run. The next read
        // returns this stored value.
        changedAtEnd = connectionChanged
        if (connectionChanged) {
            logEvent("CONNECTION_CHANGED")
        }
        continuousNetworkDetector.stop()
        logEvent(event)
    }

    private fun logEvent(event: String) {
        // Event times are in ms since the test's start, not wall-clock time.
        eventRecorder.record(event, null, dateTimeRepository.elapsedRealtime() - startElapsed)
    }
}
