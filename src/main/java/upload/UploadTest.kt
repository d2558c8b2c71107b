package upload

import android.os.SystemClock
import network.EventRecorder
import transfer.HttpRequest
import transfer.LatencyResult
import transfer.Observers
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Upload throughput test: [threadCount] [UploadTask]s start together and POST data to [request]'s
 * server, counting the bytes written, until [durationMs] has passed or [thresholdBytes] have gone
 * out; then the result (bytes, time, speed, samples) goes to the listener.
 */
class UploadTest(
    val request: HttpRequest,
    val durationMs: Long,
    val threadCount: Int,
    val thresholdBytes: Long,
    private val eventRecorder: EventRecorder,
    private val threadFactory: ThreadFactory
) : Observers() {

    /** Told each failure of a worker, with the test's state at that moment. */
    fun interface ErrorHandler {
        fun onError(error: Exception, state: State)
    }

    /** Told the unexpected failures (not I/O, interruption or a broken start). */
    fun interface FailureListener {
        fun onFailure(error: Exception)
    }

    enum class State { WAITING, UPLOADING, FINISHED }

    /** The worker threads running now, so [stop] can interrupt them. */
    class Threads {
        private val running = Collections.synchronizedSet(HashSet<Thread>())
        fun register(thread: Thread) = running.add(thread)
        fun unregister(thread: Thread) = running.remove(thread)
        fun interruptAll() = synchronized(running) { running.forEach { it.interrupt() } }
    }

    @JvmField
    val threads = Threads()
    @JvmField
    val startBarrier = CyclicBarrier(threadCount)
    @JvmField
    val started = AtomicBoolean(false)
    @Volatile
    @JvmField
    var startTime = 0L
    @JvmField
    val thresholdReached = AtomicBoolean(false)
    /**
     * The default only records the error with the elapsed time; the state is ignored.
     */
    @JvmField
    var errorHandler = ErrorHandler { error, _ -> eventRecorder.recordError(error, elapsed()) }
    @JvmField
    var failureListener: FailureListener? = null

    private val finishing = AtomicBoolean(false)
    /**
     * Counts answers below 300; reaching threadCount finishes the test.
     */
    private val responses = AtomicInteger(0)
    @Volatile
    private var transferStartNanos = 0L
    /**
     * Read and written only under this object's lock.
     */
    private var lastSampleMs = 0L

    /** Starts the workers; the test ends by itself, or through [stop]. */
    fun start() {
        logEvent("START", null)
        repeat(threadCount) {
            // All workers add to the one shared result.
            threadFactory.newThread(UploadTask(this, request, result)).start()
        }
    }

    fun logEvent(event: String, params: Array<EventRecorder.Param>?) {
        eventRecorder.record(event, params, elapsed())
    }

    /** Big tests write 1 MiB chunks, small ones 1 KiB. */
    fun useLargeBuffer(): Boolean = thresholdBytes >= LARGE_TEST_BYTES

    fun setBufferSize(connection: HttpURLConnection, size: Int) {
        // Chunked streaming sends the body as it is written, without buffering it or knowing its
        // length first.
        connection.setChunkedStreamingMode(size)
    }

    fun configureRequest(connection: HttpURLConnection) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/octet-stream")
    }

    fun configureConnection(connection: HttpURLConnection) {
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.useCaches = false
    }

    /**
     * finished is checked first, so a finished test never reads as UPLOADING.
     */
    fun getState(): State = when {
        finished -> State.FINISHED
        started.get() -> State.UPLOADING
        else -> State.WAITING
    }

    /**
     * Writes chunks of [chunkSize] bytes into [out] and adds them to [result] (sampling about every
     * 30 ms) until the test's time is up, the threshold is reached or the test has finished.
     */
    @Throws(IOException::class)
    fun writePayload(out: DataOutputStream, chunkSize: Int, result: LatencyResult) {
        val chunk = ByteArray(chunkSize)
        // The first worker to write sets the shared start; later workers keep it.
        synchronized(this) {
            if (transferStartNanos == 0L) transferStartNanos = System.nanoTime()
        }
        while (!finished && !Thread.currentThread().isInterrupted) {
            out.write(chunk)
            // Rounded up to the next millisecond: a transfer that took any time has taken some.
            val elapsedMs = (System.nanoTime() - transferStartNanos + 999_999) / 1_000_000
            // Only one worker takes each sample: one is due when more than 30 ms have passed since
            // the last, e.g. at 31 ms after one at 0, not at 30.
            val sample = synchronized(this) {
                (elapsedMs > lastSampleMs + SAMPLE_MS).also { if (it) lastSampleMs = elapsedMs }
            }
            result.add(chunkSize.toLong(), elapsedMs, sample)
            // A threshold of 0 or less means none; otherwise it is reached once the total across
            // all workers gets to it.
            if (thresholdBytes in 1..result.totalBytes) {
                thresholdReached.set(true)
                return
            }
            // Time is checked after each write, so a test can run over by one chunk.
            if (elapsedMs >= durationMs) {
                return
            }
        }
    }

    /** Ends the test once: stops the workers and hands the result to the listener. */
    fun finish(type: TestType) {
        // Only the first caller goes on; later calls from stop() or the last response return at
        // once.
        if (!finishing.compareAndSet(false, true)) return
        // Set before the interrupts so woken workers see it and leave their loops.
        finished = true
        threads.interruptAll()
        logEvent("FINISHED", null)
        listener?.onComplete(type, result)
    }

    override fun stop(): String {
        finish(TestType.UPLOAD)
        // Logged after finish's FINISHED event; an already finished test logs only STOP here.
        logEvent("STOP", null)
        return eventRecorder.buildReport()
    }

    private fun elapsed(): Long = if (startTime == 0L) 0 else SystemClock.elapsedRealtime() - startTime

    companion object {
        private const val TIMEOUT_MS = 10_000
        private const val SAMPLE_MS = 30
        private const val LARGE_TEST_BYTES = 10L * 1024 * 1024

        @JvmStatic
        @Throws(IOException::class)
        fun openOutputStream(connection: HttpURLConnection): DataOutputStream =
            DataOutputStream(connection.outputStream)

        /** Sends the request line and headers ahead of the payload. */
        @JvmStatic
        @Throws(IOException::class)
        fun writeRequest(request: HttpRequest, out: DataOutputStream) {
            out.flush()
        }

        /**
         * Reads the server's answer to a finished upload; a status of 300 or more is an error.
         * The last worker to get its answer ends the test.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun handleResponse(uploader: UploadTest, request: HttpRequest, connection: HttpURLConnection) {
            // Waits for the server's answer to the whole body.
            val code = connection.responseCode
            uploader.logEvent("RESPONSE", arrayOf(EventRecorder.Param(code.toString(), "HTTP_CODE")))
            if (code >= 300) {
                throw IOException("Upload to ${request.url} answered $code")
            }
            // The body is read to the end so the connection can be closed or reused cleanly.
            connection.inputStream.use { it.readBytes() }
            if (uploader.responses.incrementAndGet() == uploader.threadCount) {
                uploader.finish(TestType.UPLOAD)
            }
        }
    }
}
