package measurement

import android.app.AlarmManager
import android.content.Context
import app.checker.TriggerChecker
import app.crash.CrashReporter
import app.crash.SentryCrashReporter
import app.crypto.KeylessCryptor
import app.device.BroadcastReceiverRegistry
import app.device2.DeviceSdk
import app.device2.ReportingThreadPoolExecutor
import app.pipeline.TaskPipelineDataMapper
import app.receiver.ReceiverRegistrar
import app.registry.TriggerRegistry
import app.sdk.SecretsInitialiser
import app.tasks.AlarmTaskScheduler
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutorTaskScheduler
import broadcast.ReceiverFactory
import datacollection.DataCollectionService
import mapping.ReceiverTypeMapper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import task.stats.DateTimeRepository
import task.stats.TaskRepository

/**
 * Koin definitions of the app's dependency graph. Measurement: the speed test, the data-collection engine and its repositories.
 */
object SpeedTestModule {

    @JvmStatic
    fun create(): Module = module {
        single { DataCollectionService(androidContext(), get(), get()) }

        single { DateTimeRepository() }
        single { DeviceSdk() }
        single<CrashReporter> {
            val cryptor = KeylessCryptor()
            SentryCrashReporter(androidApplication(), SecretsInitialiser(cryptor, cryptor))
        }
        single { ReportingThreadPoolExecutor(get()) }
        single { ExecutorTaskScheduler(get(), get()) }
        single { TaskPipelineDataMapper() }
        single {
            val alarmManager = androidContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            AlarmTaskScheduler(androidApplication(), alarmManager, get<TaskPipelineDataMapper>(), get())
        }
        single { ConfiguredTaskScheduler(get<AlarmTaskScheduler>()) }
        single<TaskRepository> { get<ConfiguredTaskScheduler>() }
        single { ReceiverFactory() }
        single { ReceiverTypeMapper() }
        single {
            ReceiverRegistrar(androidApplication(), get(), BroadcastReceiverRegistry(), get(), emptyList())
        }
        single {
            TriggerRegistry(get(), get(), get(), get<TaskRepository>(), get<ConfiguredTaskScheduler>(), TriggerChecker())
        }
    }
}
