/*
 * Runs one video playback measurement as a job. start picks a configured video item by weighted
 * chance and works out its platform, URL format and resource getters. It builds an ExoPlayer-based
 * player from these, and starts playback with progress, network, cell and traffic monitors and
 * timeouts if the stream library, URL and connection all check out. The player reports through
 * videoListener, which copies the measurement into result and opens a one-shot latch that start
 * blocks on. After that, publishResult sends a completed or failed report, and an atomic flag lets
 * only one report out per run even though start and stop both call it.
 */
package app.jobs

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import config.PlatformConfig
import connectivity.NetworkMonitor
import app.telephony.NetworkStateMonitor as NetworkStateRepository
import checker.DependenciesChecker
import player.dependency.PlayerDependency as Dependency
import player.dependency.DependencyVersionProvider as DependencyVersion
import app.config.VideoConfig
import app.device2.DeviceSdk
import app.player.DataSourceFactoryProvider as DefaultHttpDataSourceFactoryProvider
import app.player.ExoPlayerVersionChecker
import exoplayer.MediaSourceType
import facebook.FacebookResourceGetter
import http.HttpHeaderProvider
import http.HttpRequester
import app.net.MonitorState as TrafficStatsMonitor
import app.net.AppInfo as TrafficStatsReader
import app.net.TrafficMonitor as TrafficStatsRunnable
import http.UrlResolveTask
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import jobconfig.JobConfig
import common.JobIdFactory
import job.BaseJob
import live.FacebookLiveVideoChecker
import live.LiveVideoChecker
import livevideo.LiveVideoCheckerFactory
import mappers.VideoMeasurementResultMapper
import net.HttpConnectionProvider
import parsing.ResponseParser
import app.player.PlayerVideoEventListenerFactory as ExoPlayerEventListenerFactory
import remote.RemoteResourceGetter
import remote.RemoteUrlResponseMapper
import remote.RemoteVideoInfo
import task.stats.DateTimeRepository
import task.stats.SharedJobDataRepository
import request.RequestDecorator
import results.VideoResult
import testconfig.VideoTestConfig
import videoplayer.CellInfoListener
import videoplayer.ConnectionChangeListener
import videoplayer.CustomEvent
import videoplayer.EmptyVideoResource
import videoplayer.ExoPlayerVideoPlayer
import videoplayer.GlobalTimeoutRunnable
import videoplayer.PlayerSetupRunnable
import video.measurement.ScreenStateTriggerType as TrafficStatsListener
import videoplayer.UrlResolvedCallback
import videoplayer.VideoMeasurementInfo
import video.measurement.VideoMeasurementResult
import videoplayer.VideoPlayer
import videotest.VideoResource
import video.measurement.ResourceGetter as VideoResourceGetter
import videoplayer.VideoTestListener
import videotest.VideoTestFactory
import app.video.VideoTestComponents as PlayerWrapper
import youtube.YoutubeApiResourceGetter
import youtube.YoutubeClientConfig
import youtube.YoutubeInnerResourceGetter
import youtube.YoutubeRequestDecorator
import youtube.YoutubeResourceGetter
import youtubelive.YoutubeLiveVideoChecker
import kotlin.text.isBlank
import kotlin.text.startsWith

/**
 * Collaborators come in through the constructor. videoConfig is a function, so start reads the
 * configuration afresh on each run. The class also implements the player-created listener, and
 * start registers it on the ExoPlayer-based player.
 */
class VideoMeasurementTask(
    private val testFactory : VideoTestFactory,
    private val videoMeasurementResultMapper : VideoMeasurementResultMapper,
    private val dateTimeRepository : DateTimeRepository,
    private val sharedJobDataRepository : SharedJobDataRepository,
    jobIdFactory : JobIdFactory,
    private val deviceSdk : DeviceSdk,
    private val jobConfig : JobConfig?,
    private val exoPlayerVersionChecker : ExoPlayerVersionChecker,
    private val exoPlayerVideoListenerFactory : DependenciesChecker,
    private val exoPlayerEventListenerFactory : ExoPlayerEventListenerFactory,
    private val defaultHttpDataSourceFactoryProvider : DefaultHttpDataSourceFactoryProvider,
    private val remoteUrlResponseMapper : RemoteUrlResponseMapper,
    private val liveVideoCheckerFactory : LiveVideoCheckerFactory,
    private val platformConfig : PlatformConfig?,
    private val dependenciesChecker : DependenciesChecker,
    private val dependencyVersion: DependencyVersion,
    private val videoConfig: () -> VideoConfig
) : BaseJob(jobIdFactory), VideoPlayer.PlayerCreatedListener {
    /**
     * The job name is the VIDEO test type name. The same string is passed as the job type in the
     * progress, failure and finished events below.
     */
    override fun jobName(): String = videoType

    /**
     * Set by videoListener once the player delivers its measurement. publishResult reads null as a
     * failed run and sends errorMessage instead.
     */
    var result : VideoMeasurementResult? = null
    /**
     * Holds the player plus the platform, resource, URL format and getters chosen for the current
     * run. Progress events read its test length, and stop and publishResult reach the player
     * through it.
     */
    var playerWrapper : PlayerWrapper? = null

    /**
     * Receives the player's callbacks. Only the measurement, error and position callbacks change
     * any state; the others are empty.
     */
    private val videoListener = object : VideoTestListener {
        // Copies the player's measurement into a new VideoMeasurementResult field by field,
        // renaming a few on the way (interface to interfaceType, codecProfile to profile,
        // ignoredScreenResolution to ignoreScreenResolution).
        override fun onVideoMeasurementResult(videoMeasurementInfo: VideoMeasurementInfo) {
            val measurementResult = VideoMeasurementResult()
            measurementResult.duration = videoMeasurementInfo.videoDuration
            measurementResult.timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame
            measurementResult.bufferingTime = videoMeasurementInfo.bufferingTime
            measurementResult.events = videoMeasurementInfo.events
            measurementResult.trafficEvents = videoMeasurementInfo.trafficEvents
            measurementResult.bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
            measurementResult.testCompleted = videoMeasurementInfo.testCompleted
            measurementResult.seekingTime = videoMeasurementInfo.seekingTime
            measurementResult.bufferingCounter = videoMeasurementInfo.bufferingCount
            measurementResult.testDuration = videoMeasurementInfo.testDuration
            measurementResult.seekingCounter = videoMeasurementInfo.seekingCount
            measurementResult.platform = videoMeasurementInfo.platform
            measurementResult.resource = videoMeasurementInfo.resource
            measurementResult.interfaceType = videoMeasurementInfo.`interface`
            measurementResult.ip = videoMeasurementInfo.ip
            measurementResult.host = videoMeasurementInfo.host
            measurementResult.totalBytes = videoMeasurementInfo.totalBytes
            measurementResult.bitrate = videoMeasurementInfo.bitrate
            measurementResult.mime = videoMeasurementInfo.mime
            measurementResult.videoHeight = videoMeasurementInfo.videoHeight
            measurementResult.videoWidth = videoMeasurementInfo.videoWidth
            measurementResult.codec = videoMeasurementInfo.codec
            measurementResult.profile = videoMeasurementInfo.codecProfile
            measurementResult.level = videoMeasurementInfo.codecLevel
            measurementResult.screenInfo = videoMeasurementInfo.screenInfo
            measurementResult.ignoreScreenResolution = videoMeasurementInfo.ignoredScreenResolution
            // The frame and bitrate statistics are copied only when playback stats exist.
            // Otherwise those fields keep whatever defaults VideoMeasurementResult gives them.
            val playbackStats = videoMeasurementInfo.playbackStats
            if (playbackStats != null) {
                measurementResult.averageBitrate = playbackStats.averageBitrate
                measurementResult.frameRate = playbackStats.frameRate
                measurementResult.maxBitrate = playbackStats.maxBitrate
                measurementResult.droppedFrames = playbackStats.droppedFrames
                measurementResult.renderedFrames = playbackStats.renderedFrames
                measurementResult.skippedFrames = playbackStats.skippedFrames
            }
            measurementResult.resolutionSwitches = videoMeasurementInfo.resolutionSwitches
            measurementResult.playbackDuration = videoMeasurementInfo.playbackDuration
            measurementResult.isAdaptive = videoMeasurementInfo.isAdaptive
            measurementResult.requestedQuality = videoMeasurementInfo.requestedQuality
            result = measurementResult
            "result: $result"
            // Opening the latch comes after result is assigned, so when start wakes up and calls
            // publishResult it finds the result rather than null.
            initLatch.countDown()
        }

        override fun onVideoReady() {}
        override fun onVideoEnded() {}
        override fun onVideoSeeking() {}
        override fun onCustomEvent(customEvent: CustomEvent) { "onCustomEvent: $customEvent" }
        override fun onVideoInitialised() {}
        override fun onBufferingEnded() {}
        override fun onBufferingStarted() {}
        // Only records the text. The failure report itself is sent later by publishResult, and
        // only if no result arrived. A later error overwrites an earlier one, so the last error
        // before publishing is the one sent.
        override fun onVideoError(error: String) {
            "onVideoError: $error"
            errorMessage = error
        }

        // Turns each position update into a progress event that carries the job, task and endpoint
        // ids, the current time, the position and the total test length.
        override fun onVideoCurrentPositionUpdate(currentPosition: Long) {
            "onVideoCurrentPositionUpdate: $currentPosition"
            // Updates that arrive after the job is no longer running are dropped instead of being
            // reported as progress.
            if (!isRunning) return
            // The total falls back to 0 when no wrapper has been set yet.
            eventListener?.onJobProgress(videoType, VideoResult.Progress(jobId(), taskId, taskName, TestType.VIDEO.name, dataEndpoint,
                System.currentTimeMillis(), currentPosition, playerWrapper?.testLength ?: 0L))
        }

        override fun onVideoStarted() {}
    }
    /**
     * Gate for start: count 1, opened either by a delivered measurement or by stop. Whichever
     * comes first releases the waiting start.
     */
    private val initLatch = CountDownLatch(1)
    /**
     * Lets publishResult report at most once per run, since both start and stop call it. start
     * clears it at the beginning of each run.
     */
    private val resultPublished = AtomicBoolean(false)
    /**
     * Error text sent with a failure report. It stays "unknown" if the player never reported an
     * error.
     */
    var errorMessage : String = "unknown"
    val videoType = TestType.VIDEO.name

    /**
     * Sets up and runs one measurement, blocks until the latch opens, then publishes. A missing
     * stream library, an empty URL or no connection ends the test through setError and finishTest
     * instead of starting playback, and those paths still wait on the latch.
     */
    override fun start(taskId : Long, taskName : String, dataEndpoint : String, isManualExecution : Boolean) {
        super.start(taskId, taskName, dataEndpoint, isManualExecution)
        // Clears the publish flag left by an earlier run, so this run is able to report.
        resultPublished.set(false)
        // The configuration is read once here, so every value used below comes from the same
        // VideoConfig.
        val videoVariables = videoConfig()
        // Player built from the factory's context, network and thread helpers. Its test length,
        // config, buffer settings, player config and platform are all assigned further down before
        // playback starts.
        val exoPlayerApi = ExoPlayerVideoPlayer(testFactory.context,
            testFactory.networkInfoProviderFactory.create(testFactory.networkInfoSource), testFactory.networkStateRepository,
            deviceSdk, jobConfig, exoPlayerVersionChecker, exoPlayerVideoListenerFactory, exoPlayerEventListenerFactory,
            defaultHttpDataSourceFactoryProvider, dateTimeRepository, testFactory.networkClient, testFactory.threadFactory,
            testFactory.threadProvider)

        val configuredVideoList = videoVariables.items

        // Pick an item by its weight; the weights are expected to add up to 100
        val probability = 1 + Random().nextInt(100)
        // The roll is 1 to 100. Each item's probability is added to a running total, and the first
        // item whose band (total, total + probability] contains the roll is chosen. With weights
        // 30, 50 and 20, a roll of 45 passes (0,30] and lands in (30,80], picking item 1; a roll
        // of 81 picks item 2. An item with probability 0 has an empty band and is never picked.
        var cumulativeProbability = 0
        var itemIndex = -1
        for (i in configuredVideoList.indices) {
            val item = configuredVideoList[i]
            val itemProbability = item.probability
            if (probability > cumulativeProbability && probability <= (cumulativeProbability + itemProbability)) {
                itemIndex = i
                break
            }
            cumulativeProbability += itemProbability
        }
        val videoConfigItem = configuredVideoList[itemIndex]
        // The chosen item and the global settings feed VideoTestConfig: the item's probability,
        // routine, resource, quality, manifest and ignoreDeviceScreenResolutionProbability, plus
        // the global testLength (passed twice) and the timeout and parser settings.
        val videoFolder = videoVariables.testLength
        val videoResolution = videoConfigItem.probability
        val videoFileFormat = videoConfigItem.routine
        val videoBitRate = videoConfigItem.resource
        val fullVideoName = videoConfigItem.quality
        val videoFileFps = videoVariables.testLength
        val bufferSegmentSize = videoConfigItem.manifest
        val bufferSegmentSizeMilliseconds = videoConfigItem.ignoreDeviceScreenResolutionProbability
        val videoTestConfig = VideoTestConfig(videoResolution, videoFileFormat, videoBitRate, fullVideoName, videoFileFps, videoVariables.globalTimeout,
            videoVariables.initialisationTimeout, videoVariables.bufferingTimeout, videoVariables.seekingTimeout, videoVariables.videoInfoRequestTimeout,
            videoVariables.isSeekingEnabled, videoVariables.youtubeParserVersion, bufferSegmentSize, bufferSegmentSizeMilliseconds)
        var videoPlatform: String
        // Upper-cased with the US locale so the prefix match does not depend on the device
        // language. A routine starting with a known prefix maps to that prefix, so "youtube_live"
        // becomes YOUTUBE; anything else becomes UNKNOWN.
        videoPlatform = videoConfigItem.routine.uppercase(Locale.US)
        videoPlatform = if (videoPlatform.startsWith("YOUTUBE")) "YOUTUBE"
            else if (videoPlatform.startsWith("FACEBOOK")) "FACEBOOK"
            else if (videoPlatform.startsWith("NETFLIX")) "NETFLIX"
            else if (videoPlatform.startsWith("RALTATIA")) "RALTATIA"
            else if (videoPlatform.startsWith("CLOUDFRONT")) "CLOUDFRONT"
            else if (videoPlatform.startsWith("CLOUDFLARE")) "CLOUDFLARE"
            else if (videoPlatform.startsWith("GOOGLECLOUD")) "GOOGLECLOUD"
            else if (videoPlatform.startsWith("AKAMAI")) "AKAMAI"
            else if (videoPlatform.startsWith("TWITCH")) "TWITCH"
            else "UNKNOWN"

        // Only YouTube keeps the configured URL format. Twitch uses a bare "%s", Facebook a fixed
        // video page format, and every other platform gets null.
        var videoPlayoutUrl: String? = videoVariables.youtubeUrlFormat
        when (videoPlatform) {
            "YOUTUBE" -> {}
            "TWITCH" -> videoPlayoutUrl = "%s"
            "FACEBOOK" -> videoPlayoutUrl = "https://www.facebook.com/facebook/videos/%s"
            else -> videoPlayoutUrl = null
        }

        val resourceGetterFactory = testFactory.resourceGetterFactory
        // Local resource getter chosen by platform. For YouTube the parser version decides: 4 uses
        // YoutubeInnerResourceGetter with the client name and request parameters, 5 uses
        // YoutubeApiResourceGetter with the API config, and any other value uses
        // YoutubeResourceGetter. Facebook has its own getter, and other platforms get none.
        val videoResourceGetter: VideoResourceGetter? = when (videoPlatform) {
            "YOUTUBE" -> {
                // The header-carrying decorator is built only for parser version 4. Every other
                // version gets a plain RequestDecorator.
                val requestDecorator: RequestDecorator = if (videoVariables.youtubeParserVersion != 4) RequestDecorator()
                    else YoutubeRequestDecorator(videoVariables.youtubeRequestHeader)
                when (videoVariables.youtubeParserVersion) {
                    4 -> YoutubeInnerResourceGetter(
                        resourceGetterFactory.networkStateRepository as NetworkStateRepository,
                        resourceGetterFactory.httpRequester as HttpRequester,
                        fullVideoName, bufferSegmentSize, requestDecorator,
                        YoutubeClientConfig(videoVariables.youtubeClientName), videoVariables.youtubeRequestParameters,
                        resourceGetterFactory.headerProvider as HttpHeaderProvider)
                    5 -> YoutubeApiResourceGetter(
                        resourceGetterFactory.networkStateRepository as NetworkStateRepository,
                        resourceGetterFactory.httpRequester as HttpRequester,
                        fullVideoName, bufferSegmentSize, requestDecorator, videoVariables.youtubeApiConfig,
                        resourceGetterFactory.headerProvider as HttpHeaderProvider)
                    else -> YoutubeResourceGetter(
                        resourceGetterFactory.networkStateRepository as NetworkStateRepository,
                        resourceGetterFactory.httpRequester as HttpRequester,
                        fullVideoName, bufferSegmentSize, requestDecorator,
                        resourceGetterFactory.headerProvider as HttpHeaderProvider)
                }
            }
            "FACEBOOK" -> FacebookResourceGetter(
                resourceGetterFactory.networkStateRepository as NetworkStateRepository,
                resourceGetterFactory.httpRequester as HttpRequester,
                fullVideoName,
                resourceGetterFactory.headerProvider as HttpHeaderProvider)
            else -> null
        }

        val remoteVideoInfo = RemoteVideoInfo(videoPlatform, fullVideoName, videoBitRate)
        // Live checker handed to the remote getter, chosen from the remote info's platform.
        // Platforms not listed get null.
        val liveVideoChecker: LiveVideoChecker? = when (remoteVideoInfo.platform) {
            "FACEBOOK" -> FacebookLiveVideoChecker(
                liveVideoCheckerFactory.httpConnectionProvider as HttpConnectionProvider,
                liveVideoCheckerFactory.responseParser as ResponseParser)
            "YOUTUBE" -> YoutubeLiveVideoChecker()
            "TWITCH" -> VideoMeasurementResultMapper()
            else -> null
        }
        // Same factory as the local getters. Its network state, HTTP requester and header provider
        // are reused for remote resolution.
        val remoteResourceGetterFactory = testFactory.resourceGetterFactory
        // Only adaptive or live streams of these platforms are resolved remotely
        val remoteResourceGetter: RemoteResourceGetter? = when (remoteVideoInfo.platform) {
            "TWITCH", "YOUTUBE", "FACEBOOK" ->
                if (remoteVideoInfo.quality.contains("ADAPTIVE") || remoteVideoInfo.quality.contains("LIVE")) {
                    // The quality match is case-sensitive. A YouTube item with quality
                    // "ADAPTIVE_720" gets a remote getter, while "720P" gets null and is left to
                    // the local getter.
                    RemoteResourceGetter(
                        remoteResourceGetterFactory.networkStateRepository as NetworkStateRepository,
                        remoteResourceGetterFactory.httpRequester as HttpRequester,
                        remoteUrlResponseMapper, remoteVideoInfo, videoVariables.remoteUrlEndpoint, liveVideoChecker, platformConfig,
                        remoteResourceGetterFactory.headerProvider as HttpHeaderProvider)
                } else null
            else -> null
        }

        "videoConfigItem: $videoConfigItem"
        "videoTestConfig: $videoTestConfig"
        "videoPlatform: $videoPlatform"
        "urlFormat: $videoPlayoutUrl"
        "videoResourceGetter: ${videoResourceGetter?.javaClass?.simpleName}"
        "remoteResourceGetter: ${remoteResourceGetter?.javaClass?.simpleName}"

        // The timeouts and parser version that start reads back from the player later come from
        // this videoTestConfig, so it must be set before those reads.
        exoPlayerApi.testLength = videoFileFps
        exoPlayerApi.videoTestConfig = videoTestConfig
        exoPlayerApi.bufferSettings = intArrayOf(videoVariables.minBufferMs, videoVariables.maxBufferMs,
            videoVariables.bufferForPlaybackMs, videoVariables.bufferForPlaybackAfterRebufferMs) // Reversed order
        // Starts from the configured player settings. A copy replaces this only when the item's
        // override value applies.
        var trafficStatsListener = videoVariables.exoPlayerConfig
        val ignoreDeviceScreenResolutionConfig : Boolean = trafficStatsListener.ignoreDeviceScreenResolution
        // A value from 0 to 100 is the percent chance of ignoring the device screen resolution,
        // and any other value keeps the configured flag. For 30, rolls 1 to 30 set the flag and 31
        // to 100 clear it; 0 always clears it and 100 always sets it.
        if (bufferSegmentSizeMilliseconds in 0..100) {
            // Override configuration & Decide by probability
            val random = 1 + Random().nextInt(100)
            val overrideResult : Boolean = random <= bufferSegmentSizeMilliseconds
            "Override ignoreDeviceScreenResolution with $overrideResult"
            // copy builds a new config with only this flag changed, leaving the configured object
            // as it was.
            trafficStatsListener = trafficStatsListener.copy(ignoreDeviceScreenResolution = overrideResult)
        } else {
            "IgnoreDeviceScreenResolution is $ignoreDeviceScreenResolutionConfig"
            // Let it be as configured
        }

        exoPlayerApi.exoPlayerConfig = trafficStatsListener
        exoPlayerApi.platform = videoPlatform
        exoPlayerApi.playerName = "EXO-PLAYER-API"

        // Bundles the player, platform, resource, URL format, both getters and the test length.
        // start reads them back from the wrapper below.
        val wrapper = PlayerWrapper(exoPlayerApi, videoPlatform, videoBitRate, videoPlayoutUrl, videoResourceGetter, videoFolder,
            remoteResourceGetter)
        playerWrapper = wrapper

        "initialisePlayerReadyListener ${wrapper.player}"
        (playerWrapper?.player as? ExoPlayerVideoPlayer)?.playerCreatedListener = this

        val player = wrapper.player
        val wrapperResourceGetter = wrapper.resourceGetter
        // A missing format counts as blank, which rules out both getters below and leaves the
        // resource string as the video.
        val urlFormat = wrapper.urlFormat ?: ""
        val wrapperRemoteResourceGetter = wrapper.remoteResourceGetter
        val resource = wrapper.resource
        // Remote resolution wins when a remote getter exists, the format is non-blank, and
        // VideoPlayer enables it for this parser version and platform. Otherwise the local getter
        // is tried under the same format rule, and failing both the resource is used directly. A
        // getter returning null is replaced by EmptyVideoResource, so the hasUrl check below
        // decides what happens.
        val videoResource: VideoResource = if (wrapperRemoteResourceGetter != null && !urlFormat.isBlank() &&
            VideoPlayer.isRemoteResolutionEnabled(videoVariables.youtubeParserVersion, wrapper.platform)) {
            wrapperRemoteResourceGetter.getResource(resource, urlFormat) ?: EmptyVideoResource()
        } else if (wrapperResourceGetter != null && !urlFormat.isBlank()) {
            wrapperResourceGetter.getResource(resource, urlFormat) ?: EmptyVideoResource()
        } else {
            VideoResource(wrapper.resource)
        }

        // Set before any branch below, so every branch, the early errors included, runs with this
        // listener attached and the finished flag cleared.
        player.videoTestListener = videoListener
        player.isFinished.set(false)
        val mediaSourceType = player.getMediaSourceType(videoResource)
        // Touching a class of the streaming module tells whether that module is on the classpath
        val isLibraryAvailable = when (mediaSourceType) {
            MediaSourceType.DASH -> try {
                DashMediaSource.DEFAULT_MEDIA_ID
                true
            } catch (e: Exception) {
                false
            }
            MediaSourceType.HLS -> try {
                HlsMediaSource.METADATA_TYPE_ID3
                true
            } catch (e: Exception) {
                false
            }
            else -> true
        }
        // Checks run in order: missing stream library, then empty URL, then no connection, each
        // ending the test with its own error code. Only when all pass does playback start. The
        // library error carries the type, for example DASH_LIBRARY_UNAVAILABLE; only DASH and HLS
        // can fail this check, so the !! holds here.
        if (!isLibraryAvailable) {
            player.setError(mediaSourceType!!.name + "_LIBRARY_UNAVAILABLE")
            player.finishTest()
        } else if (!videoResource.hasUrl()) {
            // The error is chosen by whether remote resolution is enabled for this parser version
            // and platform, not by which getter actually ran.
            if (VideoPlayer.isRemoteResolutionEnabled(player.videoTestConfig.youtubeParserVersion, player.platform)) {
                player.setError("EMPTY_URL_RESOLVED_REMOTELY")
                player.finishTest()
            } else {
                player.setError("EMPTY_URL")
                player.finishTest()
            }
        } else {
            val networkStateRepository = player.networkStateRepository
            // Without the network-state permission the device counts as disconnected. With it,
            // there must be an active network that reports itself connected.
            val isConnected = if (networkStateRepository.permissionChecker.hasNetworkStatePermission()) {
                val connectivityManager: ConnectivityManager? = networkStateRepository.connectivityManager
                val activeNetworkInfo: NetworkInfo? =
                    if (networkStateRepository.permissionChecker.hasNetworkStatePermission() && connectivityManager != null) {
                        connectivityManager.activeNetworkInfo
                    } else null
                activeNetworkInfo != null && activeNetworkInfo.isConnected
            } else false
            if (!isConnected) {
                player.setError("NO_CONNECTION")
                player.finishTest()
            } else {
                val url = videoResource.url
                player.videoUrl = url
                // Start times use uptimeMillis, which is not moved by wall-clock changes.
                player.startTime = SystemClock.uptimeMillis()
                player.videoTestListener?.onVideoStarted()
                val progressThread = player.progressThread
                // A progress thread is created only when none is set or the old one was
                // interrupted, so an existing thread is reused rather than duplicated.
                if (progressThread == null || progressThread.isInterrupted) {
                    val newProgressThread = player.threadFactory.newThread(player.progressRunnable)
                    player.progressThread = newProgressThread
                    newProgressThread.priority = Thread.MAX_PRIORITY
                    newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                    newProgressThread.start()
                }
                // The URL is resolved on the shared AsyncTask thread pool, and the callback
                // reports the outcome back to the player.
                UrlResolveTask(UrlResolvedCallback(player)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                player.addEvent("START_INITIALISATION", null)
                // The initialisation start is stamped and resetState runs before any timeout is
                // scheduled.
                player.initialisationStartTime = SystemClock.uptimeMillis()
                player.resetState()
                // A global timeout is scheduled only when it is above 0, so 0 or less means none.
                // The four timeouts after it are scheduled unconditionally, each converted to Int
                // milliseconds.
                val globalTimeout = player.videoTestConfig.globalTimeout
                if (globalTimeout > 0L) {
                    player.globalTimeout = globalTimeout
                    Handler(player.handlerThread.looper).post(GlobalTimeoutRunnable(player))
                    player.scheduleTimeout(globalTimeout.toInt(), "GLOBAL_TIMEOUT")
                }
                player.initialisationTimeout = player.videoTestConfig.initialisationTimeout
                player.scheduleTimeout(player.initialisationTimeout.toInt(), "INITIALISATION_TIMEOUT")
                player.bufferingTimeout = player.videoTestConfig.bufferingTimeout
                player.scheduleTimeout(player.bufferingTimeout.toInt(), "BUFFERING_TIMEOUT")
                player.scheduleTimeout(player.videoTestConfig.seekingTimeout.toInt(), "SEEKING_TIMEOUT")
                player.videoInfoRequestTimeout = player.videoTestConfig.videoInfoRequestTimeout
                player.scheduleTimeout(player.videoInfoRequestTimeout.toInt(), "VIDEO_INFO_REQUEST_TIMEOUT")
                // Player setup runs on the player's handler thread. When a global timeout exists,
                // its runnable was posted to the same looper first, and a looper runs posts in
                // order.
                Handler(player.handlerThread.looper).post(PlayerSetupRunnable(player))
                // Connection changes and cell info are watched for the rest of the test, with
                // their listeners writing to the player's event recorder.
                val networkMonitor = NetworkMonitor(player.networkStateRepository,
                    ConnectionChangeListener(player, player.eventRecorder), player.threadFactory)
                player.networkMonitor = networkMonitor
                networkMonitor.start()
                val cellInfoMonitor = player.cellInfoMonitor
                cellInfoMonitor.listener = CellInfoListener(player, player.eventRecorder)
                cellInfoMonitor.start(player.monitorHandler)
                val threadFactory = player.threadFactory
                val trafficStatsMonitor = TrafficStatsMonitor(TrafficStatsReader(), TrafficStatsListener(player), threadFactory)
                player.trafficStatsMonitor = trafficStatsMonitor
                val trafficStatsThread = trafficStatsMonitor.thread
                // As with the progress thread, a new traffic-stats thread starts only if none is
                // set or the previous one was interrupted.
                if (trafficStatsThread == null || trafficStatsThread.isInterrupted) {
                    val newTrafficStatsThread = threadFactory.newThread(TrafficStatsRunnable(trafficStatsMonitor))
                    trafficStatsMonitor.thread = newTrafficStatsThread
                    newTrafficStatsThread.name = "TRAFFIC-STATS-THREAD"
                    newTrafficStatsThread.start()
                }
                // Playback starts last, after the timers and monitors are in place.
                player.startPlayback(videoResource)
            }
        }
        // Every branch above ends here. This thread waits until videoListener delivers a
        // measurement or stop opens the latch.
        initLatch.await()
        // The base-class finish is called before publishResult sends the report.
        super.onFinish(taskName, taskId)
        // If stop already published for this run, the flag turns this call into a no-op.
        publishResult()
    }

    /**
     * Stops the player and publishes what exists: the result, or a failure with the last error. It
     * then stops the base job and opens the latch, so a waiting start resumes and its own
     * publishResult call finds the flag set.
     */
    override fun stop(taskId : Long, taskName : String) {
        playerWrapper?.player?.stop()
        publishResult()
        super.stop(taskId, taskName)
        initLatch.countDown()
    }

    // Sends the measurement result, or the last error when no result arrived
    fun publishResult() {
        // Only the first call of a run reports to the listeners.
        if (!resultPublished.compareAndSet(false, true)) return
        // Clearing the player's listener field before reading result means callbacks that go
        // through that field no longer reach videoListener.
        playerWrapper?.player?.videoTestListener = null
        val measurementResult = result
        // No result means failure: the job listener gets errorMessage, and the base class records
        // the failure under the task name.
        if (measurementResult == null) {
            val name = taskName
            eventListener?.onJobFailed(videoType, errorMessage)
            super.onFailure(name, taskId)
            return
        }
        // Average and max bitrate are multiplied by 1000, so 2.5 is reported as 2500.0; the other
        // measurement fields pass through as they are. The player version comes from the version
        // provider, with an empty string when it has none, and DASH and HLS availability come from
        // the dependency checker.
        val sdkResult = VideoResult.Complete(
            jobId(), taskId, taskName, videoType, dataEndpoint, System.currentTimeMillis(),
            timeToFirstFrame = measurementResult.timeToFirstFrame, bufferingTime = measurementResult.bufferingTime,
            bufferingCounter = measurementResult.bufferingCounter,
            seekingTime = measurementResult.seekingTime, seekingCounter = measurementResult.seekingCounter,
            testDuration = measurementResult.testDuration,
            events = measurementResult.events, traffic = measurementResult.trafficEvents, platformTested = measurementResult.platform,
            interfaceUsed = measurementResult.interfaceType,
            resourceUsed = measurementResult.resource, resourceDuration = measurementResult.duration,
            testCompleted = measurementResult.testCompleted,
            videoQualityRequested = measurementResult.requestedQuality, isAdaptive = measurementResult.isAdaptive,
            host = measurementResult.host, ipAddress = measurementResult.ip,
            totalBytes = measurementResult.totalBytes, videoBitrate = measurementResult.bitrate, videoMime = measurementResult.mime,
            videoWidth = measurementResult.videoWidth,
            videoHeight = measurementResult.videoHeight, videoCodec = measurementResult.codec, videoProfile = measurementResult.profile,
            videoLevel = measurementResult.level,
            averageBitrate = measurementResult.averageBitrate * 1000.0, frameRate = measurementResult.frameRate,
            maxBitrate = 1000.0 * measurementResult.maxBitrate,
            droppedFrames = measurementResult.droppedFrames, renderedFrames = measurementResult.renderedFrames,
            skippedFrames = measurementResult.skippedFrames,
            bufferingUpdates = measurementResult.bufferingUpdatesEvents, resolutionSwitches = measurementResult.resolutionSwitches,
            playbackDuration = measurementResult.playbackDuration,
            screenInfo = measurementResult.screenInfo,
            exoPlayeVersion = dependencyVersion.getDependencyVersion(Dependency.EXOPLAYER) ?: "",
            exoPlayerDashAvailable = dependenciesChecker.isInstalled(Dependency.EXOPLAYER_DASH),
            exoPlayerDashInferredVersion = ExoPlayerVersionChecker.getDashVersion(),
            exoPlayerHlsAvailable = dependenciesChecker.isInstalled(Dependency.EXOPLAYER_HLS),
            exoPlayerHlsInferredVersion = ExoPlayerVersionChecker.getHlsVersion(),
            ignoreScreenResolution = measurementResult.ignoreScreenResolution)
        // Host and IP are saved under this task id before the finished event goes out.
        sharedJobDataRepository.putVideoHost(measurementResult.host, taskId)
        sharedJobDataRepository.putVideoIp(measurementResult.ip, taskId)
        eventListener?.onJobFinished(videoType, sdkResult)
    }

    /**
     * Required by PlayerCreatedListener. start registers this task on the player, but the callback
     * changes no state.
     */
    override fun onPlayerCreated(player: ExoPlayer) {
        "onPlayerCreated() called with: player = $player"
        with(playerWrapper?.player) {
            if (this is ExoPlayerVideoPlayer) {
            }
        }
    }

}
