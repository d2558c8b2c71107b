/*
 * Turns a job name from a task's config into a new BaseJob, or null when the name is unknown. The
 * system services, the TelephonyFactory and the TestFactory are built once with the factory, and
 * every job that takes them gets the same instances. Per-job helpers such as EventRecorder,
 * ContinuousNetworkDetector and ConnectionRepository are made fresh on each create call.
 * Configuration goes in as lambdas over measurementConfig or testConfig, which are not invoked
 * here, so each job reads the config current when it evaluates them. The two video jobs are
 * assembled by the private builders, and a few dependencies are taken from the Koin container.
 */
package app.jobs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.config.MeasurementConfig
import app.config.TestConfig
import app.crash.CrashReporter
import app.device2.DeviceSdk
import app.permissions.PermissionChecker
import app.player.DataSourceFactoryProvider
import app.player.ExoPlayerVersionChecker
import app.player.PlayerVideoEventListenerFactory
import app.telephony.NetworkStateMonitor
import checker.DependenciesChecker
import http.HttpHeaderProvider
import http.HttpRequester
import livevideo.LiveVideoCheckerFactory
import mappers.VideoMeasurementResultMapper
import net.HttpConnectionProvider
import parsing.ResponseParser
import player.dependency.DependencyVersionProvider
import remote.RemoteUrlResponseMapper
import videotest.ResourceGetterFactory
import videotest.VideoTestFactory
import app.crash.ServiceStateDetector
import app.stats.DeviceTrafficStats
import common.JobIdFactory
import connection.ConnectionSwitcherFactory
import ip.DeviceIpRepository
import job.BaseJob
import net.alletec.ThreadTrafficTagger
import network.EventRecorder
import network.NetworkCapability
import scheduler.converters.LatencyResultItemMapper
import speedtest.SpeedTestConfigMapper
import task.stats.ConnectionRepository
import task.stats.DateTimeRepository
import task.stats.LocationRepository
import task.stats.NetworkStateRepository
import task.stats.SharedJobDataRepository
import telephony.TelephonyFactory
import tests.TestFactory
import threading.Tracker
import util.ContinuousNetworkDetector
import java.util.concurrent.Executors
import app.connectivity.ConnectivityAssistantJob
import app.connectivity.ConnectivityComponents
import app.device2.AppInfo
import app.diagnostics.MapFiller
import evaluation.RecipeEvaluator
import mappers.JobResultMapper
import net.alletec.IpResolver
import org.koin.java.KoinJavaComponent
import task.stats.ConfigRepository
import task.stats.TaskResultsRepository
import video.EventRecorderFactory
import videotest.HeadlessVideoPlayer
import videotest.VideoResourceFetcher
import videotest.VideoTestResultProcessor
import java.net.InetAddress
import java.net.URL
import java.util.logging.Logger

/**
 * Makes the job a task's config names ([TestType] names), with the services it needs and the current
 * [MeasurementConfig] (and the speed test's servers from [TestConfig]) read when the job runs. The
 * manual speed test's jobs are LATENCY, DOWNLOAD_SPEED and UPLOAD_SPEED.
 */
class JobFactory(
    private val context: Application,
    private val measurementConfig: () -> MeasurementConfig,
    private val testConfig: () -> TestConfig,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val deviceIpRepository: DeviceIpRepository,
    private val locationRepository: LocationRepository,
    private val threadTrafficTagger: ThreadTrafficTagger,
    private val crashReporter: CrashReporter,
    private val jobIdFactory: JobIdFactory,
) {
    /**
     * Looked up once and shared by the connectivity helpers of every job built below; the non-null
     * cast throws if the service lookup returns null.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Shared by the TelephonyFactory and by each ServiceStateDetector made in create.
     */
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * One instance is used both by the latency job and by its ConnectionSwitcherFactory.
     */
    private val telephonyFactory = TelephonyFactory(telephonyManager)
    /**
     * A single TestFactory with a single Tracker is handed to the latency, download, server
     * response and ICMP jobs built by this factory.
     */
    private val testFactory = TestFactory(threadTrafficTagger, Tracker())

    /** The job named [jobName] for the task [taskName], or null when no job has that name. */
    fun create(jobName: String, taskName: String): BaseJob? = when (jobName) {
        // The latency servers come from testConfig through SpeedTestConfigMapper, and the whole
        // measurementConfig lambda is passed on rather than one section of it.
        TestType.LATENCY.name -> LatencyJob(
            context, testFactory, networkStateRepository, telephonyFactory, SpeedTestConfigMapper(testConfig),
            LatencyResultItemMapper(), sharedJobDataRepository, dateTimeRepository,
            ConnectionSwitcherFactory(networkStateRepository, telephonyFactory), crashReporter, measurementConfig,
            jobIdFactory
        )
        // Both names build the same class; jobName is passed so the job knows which of the two
        // names it was made for, for example DOWNLOAD_SPEED for the manual speed test.
        TestType.THROUGHPUT_DOWNLOAD.name, TestType.DOWNLOAD_SPEED.name -> DownloadThroughputTest(
            context, testFactory, dateTimeRepository, { measurementConfig().throughputTestConfig }, jobIdFactory,
            EventRecorder(), ContinuousNetworkDetector(connectivityManager), ServiceStateDetector(telephonyManager),
            ConnectionRepository(connectivityManager), jobName
        )
        // Same pairing as the download; the lambda narrows the config to the upload config list,
        // and the default thread factory supplies the test's worker threads.
        TestType.THROUGHPUT_UPLOAD.name, TestType.UPLOAD_SPEED.name -> UploadThroughputTest(
            { measurementConfig().throughputTestConfig.throughputUploadTestConfigs }, Executors.defaultThreadFactory(),
            jobIdFactory, jobName
        )
        // Built like the download test but also given the location repository, and no job name is
        // passed.
        TestType.THROUGHPUT_SERVER_RESPONSE.name -> ServerResponseTest(
            context, testFactory, dateTimeRepository, { measurementConfig().serverResponseTestConfig }, jobIdFactory,
            EventRecorder(), ContinuousNetworkDetector(connectivityManager), ServiceStateDetector(telephonyManager),
            locationRepository, ConnectionRepository(connectivityManager)
        )
        // Same wiring as the server response test, without location.
        TestType.THROUGHPUT_ICMP.name -> IcmpTest(
            context, testFactory, dateTimeRepository, { measurementConfig().icmpTestConfig }, jobIdFactory,
            EventRecorder(), ContinuousNetworkDetector(connectivityManager), ServiceStateDetector(telephonyManager),
            ConnectionRepository(connectivityManager)
        )
        // The ip-collection flag is wrapped in a lambda, so switching it in the config affects
        // jobs already created.
        TestType.PUBLIC_IP.name -> PublicIpJob(
            deviceIpRepository, dateTimeRepository, networkStateRepository, NetworkCapability(connectivityManager),
            { measurementConfig().backgroundConfig.ipCollectionEnabled }, jobIdFactory
        )
        TestType.SCHEDULER_INFO.name -> SchedulerInfoJob(jobIdFactory, sharedJobDataRepository, dateTimeRepository)
        // Takes only the data-limits section of the config, read through the lambda.
        TestType.LOW_DATA_TRANSFER.name -> DataUsageJob(
            DeviceTrafficStats(), dateTimeRepository, { measurementConfig().dataLimitsConfig }, jobIdFactory
        )
        // VIDEO and NEW_VIDEO pick the two different video builders below.
        TestType.VIDEO.name -> videoMeasurementTask()
        TestType.NEW_VIDEO.name -> videoTestJob()
        // The trailing lambda builds a fresh ReflectionJobConfig around the current
        // measurementConfig on each call; the other constructor values are fixed here.
        TestType.REFLECTION.name -> DeviceReflectionJob(context, dateTimeRepository, DeviceSdk(), AppInfo(context, DeviceSdk()), 1,
            jobIdFactory) { ReflectionJobConfig(measurementConfig(), "", 0, 0, "") }
        // The two repositories are resolved from Koin when this branch runs, so the container must
        // already hold them at that point.
        TestType.CONNECTIVITY_ASSISTANT.name -> ConnectivityAssistantJob(
            ConnectivityComponents(KoinJavaComponent.get(TaskResultsRepository::class.java), RecipeEvaluator(JobResultMapper()),
                KoinJavaComponent.get(ConfigRepository::class.java)),
            dateTimeRepository, context, MapFiller(), jobIdFactory
        )
        // Taken from Koin instead of being constructed, so its dependencies are configured in the
        // container.
        TestType.SEND_RESULTS.name -> org.koin.java.KoinJavaComponent.get(app.data.SendResultsJob::class.java)
        else -> null
    }

    /** The ExoPlayer video job, playing the video config's items with the player's own helpers. */
    private fun videoMeasurementTask(): VideoMeasurementTask {
        // One monitor is shared by the VideoTestFactory and its ResourceGetterFactory.
        val networkState = NetworkStateMonitor(connectivityManager, PermissionChecker(context))
        // The same header provider goes to the test factory and to the resource getter.
        val headers = HttpHeaderProvider(null)
        // One checker is used three times: twice as an argument to VideoMeasurementTask and once
        // inside DependencyVersionProvider.
        val dependenciesChecker = DependenciesChecker()
        // Shared by the listener factory, the data source provider and the version provider, so
        // all of them see the same player version.
        val versionChecker = ExoPlayerVersionChecker()
        // Resource requests use an HttpRequester limited by VIDEO_REQUEST_TIMEOUT_MS.
        val videoTestFactory = VideoTestFactory(context, networkState, headers,
            ResourceGetterFactory(networkState, HttpRequester(VIDEO_REQUEST_TIMEOUT_MS), headers), Executors.defaultThreadFactory())
        // The trailing lambda gives the task the video section of the config current when it is
        // read.
        return VideoMeasurementTask(videoTestFactory, VideoMeasurementResultMapper(), dateTimeRepository, sharedJobDataRepository,
            jobIdFactory, DeviceSdk(), null, versionChecker, dependenciesChecker, PlayerVideoEventListenerFactory(versionChecker),
            DataSourceFactoryProvider(versionChecker), RemoteUrlResponseMapper(),
            LiveVideoCheckerFactory(HttpConnectionProvider(VIDEO_REQUEST_TIMEOUT_MS), ResponseParser()), null, dependenciesChecker,
            DependencyVersionProvider(dependenciesChecker, versionChecker)) { measurementConfig().videoConfig }
    }

    /** The headless video job: plays the picked item in this process on the job's own looper. */
    private fun videoTestJob(): VideoTestJob {
        // Shared by the headless player and its event listener factory.
        val versionChecker = ExoPlayerVersionChecker()
        // The same processor instance is handed to both the player and the job.
        val processor = VideoTestResultProcessor()
        val resolver = object : IpResolver {
            override fun resolve(host: String): IpResolver.ResolveResult =
                InetAddress.getByName(URL(host).host).let { IpResolver.ResolveResult(it.hostAddress ?: "", it.canonicalHostName) }
        }
        // Each built job gets its own cached thread pool for the player.
        val player = HeadlessVideoPlayer(context, dateTimeRepository, EventRecorderFactory(), resolver, Executors.newCachedThreadPool(),
            PlayerVideoEventListenerFactory(versionChecker), versionChecker, processor)
        // The fetcher takes each item's resource and logs to the logger named video; the config
        // lambda reads the current video section.
        return VideoTestJob(VideoResourceFetcher({ it.resource }, VideoResourceFetcher.Log(Logger.getLogger("video"))),
            sharedJobDataRepository, processor, player, crashReporter, jobIdFactory) { measurementConfig().videoConfig }
    }

    /**
     * Holds the request timeout shared by the ExoPlayer video job's HTTP helpers.
     */
    private companion object {
        /**
         * Thirty seconds, used by both the HttpRequester and the HttpConnectionProvider of the
         * ExoPlayer video job.
         */
        const val VIDEO_REQUEST_TIMEOUT_MS = 30000
    }
}
