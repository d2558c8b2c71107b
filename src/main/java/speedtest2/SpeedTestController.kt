/*
 * Drives a manual speed test through a task forwarder and turns its task and job events into
 * SpeedTestState2 steps for one listener. bind registers the private taskListener, and start
 * clears the stored state unless a run is already going, then starts the manual task. The event
 * callbacks read and write the state and result held on the NetworkChecker, so each step builds on
 * the last. nextState derives upload steps from that stored state, so callers must save each step
 * before asking again.
 */
package speedtest2

import android.content.Context
import app.convert2.ResultMappers
import app.jobs.TestType
import app.schedule.TaskSchedule
import app.tasks3.TaskEventForwarder
import java.util.Objects
import mapper.SpeedTestResultMapper
import mapper.SpeedTestStateMapper
import repository.NetworkChecker
import speedtest.TestTypeBase
import speedtest.ui.ResultCallbackHandler

class SpeedTestController(
    private val sdkTaskUseCase: TaskEventForwarder,
    private val sdkResultMapper: ResultMappers,
    private val speedTestStateMapper: SpeedTestStateMapper,
    private val speedTestResultMapper: SpeedTestResultMapper,
    private val speedTestRepository: NetworkChecker,
) : ResultSource {
    private var listener: ResultSource.ResultCallback? = null

    /**
     * The forwarder is bound before the listener is set on it; the context argument is not used.
     */
    override fun bind(context: Context?) {
        sdkTaskUseCase.bind()
        sdkTaskUseCase.setTaskEventListener(
            taskListener = taskListener,
        )
    }

    override fun unbind(context: Context?) {
        sdkTaskUseCase.cleanup()
    }

    override fun start() {
        // A run already in progress keeps its stored state; otherwise the state is cleared to
        // null, which onJobFailed treats like PING_RUNNING when the first download result arrives.
        val reStart = NetworkChecker.isRunning()
        if (!reStart) {
            speedTestRepository.state = null
        }
        sdkTaskUseCase.startTask(
            taskName = "manual",
            schedule = TaskSchedule.MANUAL,
            taskNameOverride = "",
        )
    }

    override fun setListener(cb: ResultCallbackHandler?) {
        this.listener = cb
    }

    // Advances the stored state one step towards the running upload.
    fun nextState(): SpeedTestState2 {
        // Reads the stored state without writing it: DOWNLOAD_RUNNING gives UPLOAD_PREPARING,
        // while null, PING_RUNNING or UPLOAD_RUNNING all fall through to UPLOAD_RUNNING.
        return when (speedTestRepository.state) {
            SpeedTestState2.DOWNLOAD_PREPARING -> SpeedTestState2.DOWNLOAD_RUNNING
            SpeedTestState2.DOWNLOAD_RUNNING -> SpeedTestState2.UPLOAD_PREPARING
            SpeedTestState2.UPLOAD_PREPARING -> SpeedTestState2.UPLOAD_STARTED
            else -> SpeedTestState2.UPLOAD_RUNNING
        }
    }

    private val taskListener = object : TaskEventForwarder.TaskEventListener {
        override fun onStart(taskId: String) {
            // The stored result is reset, while the listener gets a separate fresh instance.
            speedTestRepository.result = TestTypeBase()
            listener?.onStateChanged(SpeedTestState2.PING_RUNNING, TestTypeBase())
        }

        override fun onJobFinished(
            taskId: String,
            jobId: String,
        ) {
            // Only the upload job counts here; the listener hears UPLOAD_FINISHED before it is
            // stored.
            if (jobId == TestType.UPLOAD_SPEED.name) {
                listener?.onStateChanged(SpeedTestState2.UPLOAD_FINISHED, speedTestRepository.result)
                speedTestRepository.state = SpeedTestState2.UPLOAD_FINISHED
            }
        }

        override fun onTaskSkipped(taskId: String) {
            val currentState = speedTestRepository.state
            if (currentState == SpeedTestState2.DOWNLOAD_RUNNING) {
                Objects.toString(currentState)
                // Step through the remaining upload states before reporting completion.
                var state = SpeedTestState2.DOWNLOAD_RUNNING
                // From DOWNLOAD_RUNNING this runs three times (UPLOAD_PREPARING, UPLOAD_STARTED,
                // UPLOAD_RUNNING) and blocks the calling thread about 1.5 seconds. Storing each
                // step is what lets nextState advance; without it nextState would keep returning
                // UPLOAD_PREPARING.
                while (state != SpeedTestState2.UPLOAD_RUNNING) {
                    state = nextState()
                    speedTestRepository.state = state
                    Thread.sleep(500)
                    listener?.onStateChanged(state, speedTestRepository.result)
                    Objects.toString(state)
                }
            }
            // Every skip ends here: the listener sees COMPLETED with the accumulated result, and
            // only then is the result reset.
            listener?.onStateChanged(SpeedTestState2.COMPLETED, speedTestRepository.result)
            speedTestRepository.result = TestTypeBase()
            speedTestRepository.state = SpeedTestState2.COMPLETED
        }

        override fun onTaskStopped(taskId: String) {
            val state = speedTestRepository.state
            if (state != null) {
                // error lives on the enum constant, so this mark is seen by every holder of that
                // constant.
                state.error = true
                listener?.onStateChanged(state, speedTestRepository.result)
            }
        }

        override fun onJobFailed(
            taskId: String,
            jobId: String,
            resultJson: String?,
        ) {
            if (resultJson != null) {
                val jobResult =
                    sdkResultMapper.map(
                        type = jobId,
                        resultJson = resultJson,
                    )
                // Job names map to the step their result belongs to; an unknown job gives null,
                // which later stores a null state and reports nothing.
                val state = if (jobId == TestType.LATENCY.name) {
                    SpeedTestState2.PING_RUNNING
                } else if (jobId == TestType.DOWNLOAD_SPEED.name) {
                    SpeedTestState2.DOWNLOAD_RUNNING
                } else if (jobId == TestType.UPLOAD_SPEED.name) {
                    SpeedTestState2.UPLOAD_RUNNING
                } else if (jobId == TestType.SEND_RESULTS.name) {
                    SpeedTestState2.COMPLETED
                } else {
                    null
                }
                val speedTestResult = speedTestResultMapper.map(
                    speedTestRepository.result,
                    jobResult,
                )
                // Example: two download results after PING_RUNNING give DOWNLOAD_PREPARING, then
                // DOWNLOAD_RUNNING; an upload result after UPLOAD_PREPARING gives UPLOAD_STARTED.
                val newState = when (state) {
                    SpeedTestState2.DOWNLOAD_RUNNING -> {
                        when (speedTestRepository.state) {
                            null, SpeedTestState2.PING_RUNNING -> SpeedTestState2.DOWNLOAD_PREPARING
                            else -> SpeedTestState2.DOWNLOAD_RUNNING
                        }
                    }

                    SpeedTestState2.UPLOAD_RUNNING -> nextState()
                    else -> state
                }
                speedTestRepository.result = speedTestResult
                speedTestRepository.state = newState
                newState?.let { listener?.onStateChanged(it, speedTestResult) }
            }
        }

        override fun onError(
            taskId: String,
            jobId: String,
            error: String,
        ) {
            // Only a failure of the results job is handled, by running the skip path to
            // completion; other errors are ignored.
            if (jobId == "SEND_RESULTS") {
                onTaskSkipped(taskId)
            }
        }

        override fun onDone() {
        }
    }
}
