package datacollection

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import app.config2.Task
import app.device.TriggerDataStore
import app.jobs.SchedulerInfoJob
import app.schedule.TaskSchedule
import app.tasks.ConfiguredTaskScheduler
import common.JobIdFactory
import measurement.SpeedTestModule
import storage.StorageModule
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import task.stats.DateTimeRepository

/**
 * Consent decides whether the engine's tasks are scheduled: withdrawing it stops them, and start()
 * schedules them again only once the user has agreed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataCollectionServiceTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var alarms: ShadowAlarmManager
    private lateinit var service: DataCollectionService

    @Before
    fun startGraph() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create())
        }
        alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        service = koin.bridge.ServiceLocator.get(DataCollectionService::class.java)
        setConsent(true)
        val dateTimeRepository = DateTimeRepository()
        val task = Task(
            id = 3L,
            name = "hourly",
            dataEndpoint = "",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 60_000L),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
        )
        koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .schedulePreconfiguredTasks(listOf(task))
    }

    @After
    fun stopGraph() {
        stopKoin()
    }

    private fun setConsent(agreed: Boolean) {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(DataCollectionService.PREF_CONSENT, agreed).apply()
    }

    @Test
    fun withdrawingConsentStopsTheTasksAndStartResumesThemOnlyWithConsent() {
        setConsent(true)
        assertNotNull(alarms.peekNextScheduledAlarm())

        service.disableDataCollection()
        assertNull(alarms.peekNextScheduledAlarm())

        service.start()
        assertNull(alarms.peekNextScheduledAlarm())

        setConsent(true)
        service.start()
        assertNotNull(alarms.peekNextScheduledAlarm())
    }
}
