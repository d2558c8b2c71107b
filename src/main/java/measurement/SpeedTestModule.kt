/*
 * Builds the Koin module that wires the speed test and the data-collection engine. Each single is
 * built once, on its first request, and then shared; each factory is built anew at every request.
 * get() finds a dependency by its type, so binding an interface to an existing single, as
 * TaskRepository to ConfiguredTaskScheduler, makes one object serve under both types.
 * ServiceLocator, given the application first, supplies several of the shared objects.
 */
package measurement

import android.app.AlarmManager
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.device.ConnectivityStatus
import app.device.TriggerDataStore
import app.jobs.JobFactory
import app.net.IpV4Obfuscator
import app.net.IpV6Obfuscator
import app.permissions.PermissionChecker
import app.telephony.NetworkStateMonitor
import app.wifi.WifiStatus
import ip.DeviceIpRepository
import task.stats.LocationRepository
import task.stats.PlatformLocationRepository
import app.checker.TriggerChecker
import app.core.ConfigStore
import app.data.SendResultsJob
import app.device.BooleanSettingStore
import app.net.ConfigFetcher
import app.parsing.ConfigMapper
import app.mapping.ServerConfigMapper
import app.taskconfig.TaskConfigMapper
import app.taskitems.TaskItemConfigMapper
import app.telephony.HttpClientFactory
import common.JobIdFactory
import net.alletec.NetworkFactory
import net.alletec.ThreadTrafficTagger
import task.stats.BooleanSettingRepository
import task.stats.ConfigRepository
import app.device.BroadcastReceiverRegistry
import app.data.DatabaseTableDao
import app.device2.DeviceSdk
import app.config2.ConfigUpdateTask
import app.config2.FeatureToggler
import app.convert2.JobRequestFactory
import app.device2.ServiceLocator
import app.pipeline.TaskPipelineDataMapper
import app.receiver.ReceiverRegistrar
import app.registry.TriggerRegistry
import app.table.JobResultsTable
import app.tasks.AlarmTaskScheduler
import app.tasks.AlarmTaskScheduler2
import app.tasks.JobSchedulerTaskScheduler
import app.config2.TaskStateResolver
import app.creator.CommandBundleCreator
import android.app.job.JobScheduler
import net.alletec.NetworkCallbackMonitor
import task.stats.NetworkStateRepository
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import app.tasks3.TaskEventForwarder
import app.usecase.JobResultUseCase
import app.convert2.ResultMappers
import app.video3.ListenerBinder
import mapper.SpeedTestResultMapper
import mapper.SpeedTestStateMapper
import speedtest2.ResultSource
import speedtest2.SpeedTestController
import broadcast.ReceiverFactory
import datacollection.DataCollectionService
import mapping.ReceiverTypeMapper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import scheduler.converters.ResultMapperFactory
import task.stats.TaskResultsDataRepository
import task.stats.TaskResultsRepository
import task.stats.TaskRepository
import task.stats.SecureInfoRepository
import app.sdk.ConfigDownloadListener
import app.sdk.StoredSecretsRepository

/**
 * Koin definitions of the app's dependency graph. Measurement: the speed test, the data-collection engine and its repositories.
 */
object SpeedTestModule {

    /**
     * Lets Java code call SpeedTestModule.create() directly, without going through INSTANCE.
     */
    @JvmStatic
    fun create(): Module = module {
        single { DataCollectionService(androidContext(), get(), get(), get()) }

        // The application is set inside apply, before the locator is handed out, because the
        // singletons below read from it.
        single { ServiceLocator().apply { setApplication(androidApplication()) } }
        single { get<ServiceLocator>().dateTimeRepository() }
        single { DeviceSdk() }
        single { get<ServiceLocator>().getCrashReporter() }
        single { get<ServiceLocator>().executor() }
        single { ExecutorTaskScheduler(get(), get()) }
        single { TaskPipelineDataMapper() }
        // Both alarm schedulers get the same TaskPipelineDataMapper single.
        single {
            val alarmManager = androidContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            AlarmTaskScheduler(androidApplication(), alarmManager, get<TaskPipelineDataMapper>(), get())
        }
        single {
            val alarmManager = androidContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            AlarmTaskScheduler2(androidApplication(), get(), alarmManager, get<TaskPipelineDataMapper>(),
                CommandBundleCreator(), get(), get())
        }
        single {
            val jobScheduler = androidContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            JobSchedulerTaskScheduler(androidApplication(), get(), jobScheduler, get<TaskPipelineDataMapper>(), get())
        }
        // Singles are built only when requested, so on devices before Oreo the JobScheduler-based
        // scheduler is never created and ConfiguredTaskScheduler gets null in its place.
        single {
            val jobs = if (get<DeviceSdk>().isOreoOrLater) get<JobSchedulerTaskScheduler>() else null
            ConfiguredTaskScheduler(get<AlarmTaskScheduler>(), get<AlarmTaskScheduler2>(), jobs, get())
        }
        // NetworkStateMonitor is registered under the NetworkCallbackMonitor type, and requests
        // must use that type to find it.
        single<NetworkCallbackMonitor> {
            val cm = androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            NetworkStateMonitor(cm, PermissionChecker(androidApplication()))
        }
        single<NetworkStateRepository> {
            val app = androidApplication()
            val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            ConnectivityStatus(get(), wifi, app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
                get(), PermissionChecker(app), IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus {
                    override fun ssid(): String = wifi.connectionInfo?.ssid ?: ""
                })
        }
        single { TaskStateResolver(get(), TriggerChecker(), get(), get<TaskRepository>(), get()) }
        // Scheduler and task repository are the same object, so tasks the scheduler holds are what
        // TaskStateResolver and TriggerRegistry read.
        single<TaskRepository> { get<ConfiguredTaskScheduler>() }
        single { DatabaseTableDao(get()) }
        single<TaskResultsRepository> {
            TaskResultsDataRepository(get<DatabaseTableDao>(), ResultMapperFactory(), JobResultsTable(), get())
        }
        single { ReceiverFactory() }
        single { ReceiverTypeMapper() }
        single {
            ReceiverRegistrar(androidApplication(), get(), BroadcastReceiverRegistry(), get(), emptyList())
        }
        single {
            TriggerRegistry(get(), get(), get(), get<TaskRepository>(), get<ConfiguredTaskScheduler>(), TriggerChecker(), get())
        }
        // The consent setting is kept in the "preferences" file under
        // DataCollectionService.PREF_CONSENT.
        single<BooleanSettingRepository> {
            val preferences = androidContext().getSharedPreferences("preferences", Context.MODE_PRIVATE)
            BooleanSettingStore(app.storage.KeyValueRepository(preferences, DataCollectionService.PREF_CONSENT))
        }
        single<NetworkFactory> { HttpClientFactory(ThreadTrafficTagger(get()), get()) }
        // This is app.taskitems.TaskItemConfigMapper; the app.mapper type of the same simple name
        // is bound to JobRequestFactory below, and Koin keeps the two apart by their full types.
        single { TaskItemConfigMapper(get()) }
        single { ConfigFetcher(get(), TaskConfigMapper(get()), get()) }
        single { ConfigMapper(get(), get(), ServerConfigMapper(get())) }
        single { ConfigStore(androidContext(), get()) }
        single { get<ServiceLocator>().triggerFactory() }
        single { JobRequestFactory(get(), get(), get(), get(), get()) }
        // JobRequestFactory also answers requests for app.mapper.TaskItemConfigMapper, so both
        // types give the same instance.
        single<app.mapper.TaskItemConfigMapper> { get<JobRequestFactory>() }
        single {
            ConfigUpdateTask(
                get(), get(), get<ConfiguredTaskScheduler>(), get(), get(), get(), get<JobRequestFactory>(),
                FeatureToggler { }
            )
        }
        // Config readers and the ConfigStore single are the same object.
        single<ConfigRepository> { get<ConfigStore>() }
        single<SecureInfoRepository> {
            val locator = get<ServiceLocator>()
            // Secrets live in their own "sdk_preferences" file and get the locator's crash
            // reporter before being handed over.
            StoredSecretsRepository(
                androidContext().getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE),
                locator.getSecrets().apply { crashReporter = locator.getCrashReporter() }
            )
        }
        // Built anew at every request, so each config download gets its own listener.
        factory { ConfigDownloadListener(get(), get<ConfigUpdateTask>(), get()) }
        // Each results job gets its own JobIdFactory and ResultMapperFactory.
        factory { SendResultsJob(JobIdFactory(), get(), get(), get(), ResultMapperFactory()) }
        single {
            val app = androidApplication()
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val permissions = PermissionChecker(app)
            // Config is read again at each call, so the measurement and test configs the jobs use
            // follow the latest stored config, not one taken when the factory was built.
            val config = { get<ConfigRepository>().getConfig() }
            // One traffic tagger is shared by the IP repository and the jobs.
            val tagger = ThreadTrafficTagger(get())
            JobFactory(
                app, { config().measurementConfig }, { config().testConfig }, get(),
                ConnectivityStatus(get(), wifi, cm, NetworkStateMonitor(cm, permissions), permissions,
                    IpV4Obfuscator(), IpV6Obfuscator(), object : WifiStatus {
                        override fun ssid(): String = wifi.connectionInfo?.ssid ?: ""
                    }),
                TriggerDataStore(),
                DeviceIpRepository({ config().measurementConfig.backgroundConfig.ipLookupUrl },
                    app.getSharedPreferences("ip", Context.MODE_PRIVATE), tagger),
                get(),
                tagger, get(), JobIdFactory(),
            )
        }
        single { ListenerBinder(get()) }
        single<LocationRepository> {
            // Maximum location age is read from the config at each use.
            PlatformLocationRepository(androidApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager) {
                get<ConfigRepository>().getConfig().locationConfig.maxAge
            }
        }
        // Screens asking for a ResultSource get this controller, built with new forwarder and
        // mappers of its own.
        single<ResultSource> {
            SpeedTestController(
                TaskEventForwarder(JobResultUseCase(androidApplication())),
                ResultMappers(),
                SpeedTestStateMapper(),
                SpeedTestResultMapper(),
                get(),
            )
        }
    }
}
