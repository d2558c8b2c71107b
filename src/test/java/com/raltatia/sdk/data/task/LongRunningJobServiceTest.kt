/*
 * Drives one task the user runs from the scheduler to the job service and back inside a
 * Robolectric sandbox. Each test starts a fresh Koin graph from SpeedTestModule and stores consent
 * first. The test then asks ConfiguredTaskScheduler to schedule the task, reads the pending job
 * from the shadow JobScheduler, and hands that job's transient extras to a service built with
 * Robolectric. Two signals are awaited: the task listener's finish callback, and the shadow
 * service's finished flag, which turns true once the service calls jobFinished.
 */
package com.raltatia.sdk.data.task

import android.app.Application
import android.app.job.JobScheduler
import android.app.job.JobParameters
import android.content.ClipData
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import app.config2.Task
import app.device.TriggerDataStore
import app.jobs.SchedulerInfoJob
import app.pipeline.TaskPipelineDataMapper
import app.schedule.TaskSchedule
import app.tasks.ConfiguredTaskScheduler
import common.JobIdFactory
import measurement.SpeedTestModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import task.stats.DateTimeRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A task the user runs is scheduled as the pipeline job; the job, started as JobScheduler starts it,
 * runs the task its extras name and is finished by its command handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongRunningJobServiceTest {

    @Before
    fun startGraph() {
        // Stopping first lets startKoin succeed even when an earlier test in the same sandbox left
        // a graph running, since startKoin throws if one is already started.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(SpeedTestModule.create())
        }
        datacollection.EngineTestSupport.setConsent(RuntimeEnvironment.getApplication(), true)
    }

    @After
    fun stopGraph() {
        // Leaves no global graph behind for the next test in the sandbox.
        stopKoin()
    }

    /**
     * Builds JobParameters by reflection because apps get no public constructor for it. The
     * argument list must match, in order and type, the constructor of the SDK level Robolectric
     * runs, or callConstructor fails. Only the job id and the transient extras carry this test's
     * values; every other argument is null, empty, zero or false. The id is the same one looked up
     * at getPendingJob below.
     */
    private fun jobParameters(extras: Bundle): JobParameters = ReflectionHelpers.callConstructor(
        JobParameters::class.java,
        ClassParameter.from(IBinder::class.java, null),
        ClassParameter.from(String::class.java, null),
        ClassParameter.from(Int::class.javaPrimitiveType, 1122115566),
        ClassParameter.from(PersistableBundle::class.java, PersistableBundle()),
        ClassParameter.from(Bundle::class.java, extras),
        ClassParameter.from(ClipData::class.java, null),
        ClassParameter.from(Int::class.javaPrimitiveType, 0),
        ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        ClassParameter.from(Array<Uri>::class.java, null),
        ClassParameter.from(Array<String>::class.java, null),
        ClassParameter.from(Network::class.java, null),
    )

    @Test
    fun aTaskTheUserRunsGoesToJobSchedulerAndRunsWhenItsJobIsRun() {
        val dateTimeRepository = DateTimeRepository()
        // The job asserted below must have a positive minimum latency. This schedule adds the task
        // now with an initial delay of 60,000 ms and marks it as run by hand.
        val task = Task(
            id = 9L,
            name = "job-task",
            dataEndpoint = "",
            schedule = TaskSchedule(timeAdded = dateTimeRepository.currentTimeMillis(), initialDelay = 60_000L),
            jobs = listOf(SchedulerInfoJob(JobIdFactory(), TriggerDataStore(), dateTimeRepository)),
            isManualExecution = true,
        )
        // Only onTaskFinished counts this down; the other callbacks do nothing. A failed job
        // therefore releases the wait only if the task also reports that it finished.
        val finished = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) {}
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) { finished.countDown() }
        }
        koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .schedulePreconfiguredTasks(listOf(task))
        val context = RuntimeEnvironment.getApplication()
        // The shadow scheduler holds whatever job schedulePreconfiguredTasks scheduled. The !!
        // makes the test fail with a NullPointerException if no job is pending under this id.
        val job = shadowOf(context.getSystemService(JobScheduler::class.java)).getPendingJob(1122115566)!!
        assertTrue(job.minLatencyMillis > 0)
        // Reversing the transient extras through TaskPipelineDataMapper must give back "job-task",
        // so the job carries the name of the task it will run.
        assertEquals("job-task", TaskPipelineDataMapper().reverse(job.transientExtras).taskName)

        // create() runs the service's onCreate before onStartJob, as the system would.
        val controller = Robolectric.buildService(LongRunningJobService::class.java).create()
        // onStartJob returning true means the work goes on after it returns, so the finish is
        // awaited separately below.
        assertTrue(controller.get().onStartJob(jobParameters(job.transientExtras)))

        // Waits up to 5 s for the task to report finished from whichever thread runs it.
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        val jobService = shadowOf(controller.get())
        // jobFinished may come after the task's finish callback, so this polls up to 100 times at
        // 20 ms, about 2 s, before the final check.
        repeat(100) { if (!jobService.isJobFinished) Thread.sleep(20) }
        assertTrue(jobService.isJobFinished)
    }
}
