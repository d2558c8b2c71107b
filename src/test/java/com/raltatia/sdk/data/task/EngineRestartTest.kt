/*
 * Sets up the state a restarted process would have, a stored key and an engine not yet
 * initialised. It then starts the engine the way Android would and reads the service commands that
 * follow from the application's shadow. Both paths must end in an INITIALISE_SDK command carrying
 * the stored key. After each test, the refusing key check is awaited and closed.
 */
package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.content.ClipData
import android.content.Intent
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import app.device2.AppComponent
import app.tasks.ExecutionType
import com.raltatia.sdk.framework.RefusingKeyCheck
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The engine initialised again from the key it kept, as Android starts it: by the keep-alive job,
 * and by the app-upgrade receiver's command.
 */
@RunWith(RobolectricTestRunner::class)
class EngineRestartTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The SDK the kept key also starts (with this app or the engine's) asks its key check here, which refuses. */
    private val keyCheck = RefusingKeyCheck(app, AppComponent.apply { setApplication(app) }.context())

    @After
    fun stopKeyCheckOnceRefused() {
        // The test fails if the key check never refused, so each restart has to reach it.
        assertTrue(keyCheck.awaitRefusal())
        keyCheck.close()
    }

    @Before
    fun keepAKeyInAFreshProcess() {
        AppComponent.setApplication(app)
        // commit writes synchronously, so the key is stored before anything reads it.
        AppComponent.sdkPreferences().preferences.edit().putString(AppComponent.KEY_SECRET, "kept-key").commit()
        // A new process: the engine has not been initialised in it yet.
        (ReflectionHelpers.getStaticField<AtomicBoolean>(Class.forName("app.sdk.SdkInitializer"), "initStarted")).set(false)
        // The commands of the app's own start are not this restart's.
        ShadowLooper.idleMainLooper()
        // Each nextStartedService call takes one intent off the shadow's queue, so the empty loop
        // runs until the queue is empty.
        while (shadowOf(app).nextStartedService != null) {}
    }

    /** The next command started on the engine's service, waiting for the executor up to 5 s. */
    private fun nextCommand(): Intent {
        // Polls until the deadline: each pass idles the main looper, returns a started service if
        // there is one, and otherwise sleeps 20 ms.
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            shadowOf(app).nextStartedService?.let { return it }
            Thread.sleep(20)
        }
        fail("no command started")
        // fail always throws; this line exists only because Kotlin sees fail as returning Unit,
        // and the function must return an Intent.
        throw IllegalStateException()
    }

    private fun assertInitialisesWithTheKeptKey(intent: Intent) {
        assertEquals(ExecutionType.INITIALISE_SDK.name, intent.getStringExtra("EXECUTION_TYPE"))
        assertEquals("kept-key", intent.getStringExtra("API_KEY"))
    }

    /**
     * Builds JobParameters through its hidden constructor with job id 1 and empty bundles. The
     * listed parameter types must match that constructor on the Android level Robolectric runs, or
     * the call throws.
     */
    private fun jobParameters(): JobParameters = ReflectionHelpers.callConstructor(
        JobParameters::class.java,
        ClassParameter.from(IBinder::class.java, null),
        ClassParameter.from(String::class.java, null),
        ClassParameter.from(Int::class.javaPrimitiveType, 1),
        ClassParameter.from(PersistableBundle::class.java, PersistableBundle()),
        ClassParameter.from(Bundle::class.java, Bundle()),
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
    fun theKeepAliveJobInitialisesTheEngineWithTheKeptKey() {
        val service = Robolectric.buildService(KeepAliveJobService::class.java).create().get()
        // Returning false tells the system no work for this job is still running, so the
        // initialisation has to arrive as a separate service command.
        assertFalse(service.onStartJob(jobParameters()))

        assertInitialisesWithTheKeptKey(nextCommand())
    }

    @Test
    fun anUpgradeAsksTheServiceToInitialiseTheEngineWithTheKeptKey() {
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        val command = nextCommand()
        assertEquals(ExecutionType.POKE_SDK_AFTER_UPGRADE.name, command.getStringExtra("EXECUTION_TYPE"))

        // Builds TaskSdkService with the upgrade command and delivers it with flags 0 and start id
        // 1; handling it is expected to start the initialise command.
        Robolectric.buildService(TaskSdkService::class.java, command).create().startCommand(0, 1)
        assertInitialisesWithTheKeptKey(nextCommand())
    }
}
