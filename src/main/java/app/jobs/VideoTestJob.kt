/*
 * Runs one video playback test as a job. start picks a configured video item by weighted random
 * choice, plays its resource either through the bound job service or through a headless player on
 * the calling thread's looper, then blocks on a one-shot latch. The processor callbacks store the
 * latest VideoResult and release the latch; onFailure, a timeout of 1.5 times the test length, or
 * a looper failure also end the wait. Afterwards start reports a Complete result only if hasData
 * is set, otherwise a failure. stop halts whichever playback path is active.
 */
package app.jobs

import android.os.Looper
import app.device2.AppComponent
import app.config.VideoConfig
import app.crash.CrashReporter
import job.BaseJob
import common.JobIdFactory
import results.VideoResult as JobResult
import task.stats.SharedJobDataRepository
import videotest.HeadlessVideoPlayer
import videotest.VideoConfigComparator
import videotest.VideoResource
import videotest.VideoResourceFetcher
import videotest.VideoResult
import videotest.VideoRoutine
import videotest.VideoTestResultProcessor
import videotest.VideoTestResultProcessor.Callback
import videotest.BaseVideoPlayer.Companion.logEvent
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class VideoTestJob(
    private val videoResourceFetcher: VideoResourceFetcher,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: HeadlessVideoPlayer,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory,
    private val videoConfig: () -> VideoConfig
) : BaseJob(jobIdFactory), Callback {
    /**
     * Released by onFailure, onTestCompleted and onTestInterrupted; it is created once per
     * instance and never reset, and extra countDown calls have no effect.
     */
    private val latch = CountDownLatch(1)

    var testData: VideoResult? = null

    private var status = "unknown"
    /**
     * Set to true only by onTestCompleted and cleared by failure, interruption and stop. It is
     * atomic because callbacks write it while start reads it after the wait.
     */
    private val hasData = AtomicBoolean(false)
    private val jobType = TestType.NEW_VIDEO.name
    private val isServiceBound: Boolean
        get() = AppComponent.jobs.service != null

    /**
     * Clears hasData before notifying, then releases the latch so a waiting start stops blocking.
     * When start calls this itself after the wait, the countDown changes nothing.
     */
    override fun onFailure(taskName: String, startTime: Long) {
        hasData.set(false)
        eventListener?.onJobFailed(jobType, status)
        super.onFailure(taskName, startTime)
        latch.countDown()
    }

    override fun start(
        videoTestTimeStamp: Long,
        taskName: String,
        dataEndpoint: String,
        correlationIsEnabled: Boolean
    ) {
        super.start(
            videoTestTimeStamp,
            taskName,
            dataEndpoint,
            correlationIsEnabled
        )

        // Registered before playback so results reach this job; it is detached again after the
        // wait.
        videoTestResultProcessor.callback = this
        val videoConfig = videoConfig()
        // Seeded with the timestamp, so the same timestamp always gives the same pick; the value
        // lies in 1..100.
        val testProbability = Random(videoTestTimeStamp).nextInt(100) + 1
        "testProbability is $testProbability"
        val sortedItems = videoConfig.items
            .sortedWith(VideoConfigComparator())
            .toMutableList()

        // Turn the item weights into cumulative thresholds
        var currentWeight = 0
        // Example: sorted weights 50, 30, 20 become thresholds 50, 80, 100, so a testProbability
        // of 65 selects the second item. The result depends on the order VideoConfigComparator
        // gives.
        sortedItems.forEachIndexed { index, item ->
            val weightSum = currentWeight + item.probability
            sortedItems[index] = item.copy(probability = weightSum)
            currentWeight = weightSum
        }

        "sortedTests - $sortedItems"
        // If the weights sum below testProbability, no threshold matches and a random item is
        // used; an empty items list makes random() throw NoSuchElementException.
        val videoConfigItem = sortedItems
            .firstOrNull { testProbability <= it.probability }
            ?: sortedItems.random()
        "videoConfigItem: $videoConfigItem"

        val routine = VideoRoutine.fromName(videoConfigItem.routine.uppercase(Locale.US))
        // Unknown routines log a warning but still play the configured resource.
        val resourceId = when (routine) {
            VideoRoutine.YOUTUBE -> {
                videoResourceFetcher.youtubeResolver.resolve(videoConfigItem)
                "https://videotest-cdn.example/video/360_clipped.mp4"
            }

            VideoRoutine.RALTATIA,
            VideoRoutine.FACEBOOK,
            VideoRoutine.NETFLIX,
            VideoRoutine.CLOUDFRONT,
            VideoRoutine.CLOUDFLARE,
            VideoRoutine.GOOGLECLOUD,
            VideoRoutine.AKAMAI -> videoConfigItem.resource

            else -> {
                videoResourceFetcher.logger.warn("Try to get unknown video routine resource - $videoConfigItem")
                videoConfigItem.resource
            }
        }
        val videoResource = VideoResource(resourceId, videoConfig.testLength, routine)
        val serviceLocator = AppComponent
        val service: JobService? = serviceLocator.jobs.currentService()
        // With a bound service, the processor becomes the service callback and the service plays
        // the resource; otherwise the headless player does.
        if (isServiceBound && service != null) {
            val currentService = serviceLocator.jobs.currentService()
            currentService?.setCallback(videoTestResultProcessor)
            val resource = videoResource
            currentService?.onVideoReceived(resource)
        } else {
            // The headless player needs a looper, so one is prepared on this thread only if it has
            // none.
            val looper = Looper.myLooper() ?: run {
                Looper.prepare()
                Looper.myLooper()
            }

            // Reports and fails without waiting on the latch, since no playback was started.
            if (looper == null) {
                val msg = "[$taskName:$videoTestTimeStamp] Prepared looper is null"
                crashReporter.reportMessage(msg)
                onFailure(taskName, videoTestTimeStamp)
                return
            }
            headlessVideoPlayer.prepare(videoResource, looper)
            headlessVideoPlayer.play()
        }
        // Wait up to one and a half times the video duration for the test to finish.
        val videoDuration = videoConfig.testLength.toDouble()
        // testLength is used as milliseconds; for example, 20000 gives a 30000 ms wait.
        val timeToWaitInMillis: Long = (videoDuration * 1.5).toLong()
        // The timeout result is ignored; success is decided by hasData and testData below.
        latch.await(timeToWaitInMillis, TimeUnit.MILLISECONDS)
        super.onFinish(taskName, videoTestTimeStamp)

        videoTestResultProcessor.callback = null
        serviceLocator.jobs.currentService()?.setCallback(null)
        val videoTestData = testData
        // An interrupted test leaves testData set but hasData false, so it is reported as a
        // failure.
        if (videoTestData != null && hasData.get()) {
            // Only load, buffer, start, duration, identity and key values come from the test;
            // every other field is filled with -1, empty strings or false.
            val jobResult = JobResult.Complete(
                jobId(),
                taskId,
                taskName,
                jobType,
                dataEndpoint,
                videoTestData.startedAt,
                videoTestData.loadTime,
                videoTestData.bufferTime,
                -1L,
                -1L,
                -1L,
                -1L,
                videoTestData.uniqueId,
                "",
                videoTestData.routine.platformName,
                "",
                "",
                -1L,
                false,
                "",
                false,
                videoTestData.firstKey,
                videoTestData.secondKey,
                videoTestData.duration,
                -1L,
                "-",
                -1,
                -1,
                "",
                -1,
                -1,
                -1.0,
                -1.0,
                -1.0,
                -1,
                -1,
                -1,
                "",
                -1,
                -1L,
                "",
                "",
                false,
                "",
                false,
                "",
                false
            )
            // firstKey is stored as the video host and secondKey as the video IP, both under this
            // taskId.
            sharedJobDataRepository.putVideoHost(videoTestData.firstKey, taskId)
            sharedJobDataRepository.putVideoIp(videoTestData.secondKey, taskId)
            eventListener?.onJobFinished(jobType, jobResult)
        } else {
            onFailure(taskName, taskId)
        }
    }

    /**
     * Clearing hasData means a run still waiting in start is reported as a failure. A bound
     * service is told to finish; otherwise the headless player logs the interrupt, fires its
     * interrupted callback and stops.
     */
    override fun stop(startTime: Long, taskName: String) {
        super.stop(startTime, taskName)
        hasData.set(false)
        val serviceLocator = AppComponent
        val service: JobService? = serviceLocator.jobs.currentService()
        if (isServiceBound && service != null) {
            serviceLocator.jobs.currentService()?.notifyFinished()
        } else {
            headlessVideoPlayer.player?.let {
                logEvent(it, "INTENTIONAL_INTERRUPT")
                it.callback?.onInterrupted()
                it.stop()
            }
        }
    }

    /**
     * A progress update keeps the newest data but neither sets hasData nor releases the latch.
     */
    override fun onTestDataUpdate(videoTestData: VideoResult) {
        videoTestData.toString()

        testData = videoTestData
    }

    /**
     * hasData is set before countDown so start sees it once await returns.
     */
    override fun onTestCompleted(videoTestData: VideoResult) {
        videoTestData.toString()

        hasData.set(true)
        testData = videoTestData
        latch.countDown()
    }

    override fun onTestInterrupted(videoTestData: VideoResult) {
        "[${taskName}:${startTime}] Test interrupted - $videoTestData"

        hasData.set(false)
        testData = videoTestData
        latch.countDown()
    }

    override fun jobName(): String {
        return jobType
    }

}
