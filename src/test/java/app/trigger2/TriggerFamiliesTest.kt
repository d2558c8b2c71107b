/*
 * Runs the whole engine under Robolectric and checks that each trigger family starts its task on
 * its own event only. startGraph builds the Koin graph with a test job factory, recreates the
 * androidx startup provider so the process lifecycle runs, registers the engine's lifecycle
 * listener and sets consent. stopGraph closes the activity and undoes these steps. configure()
 * applies a config through ConfigUpdateTask and returns one latch per task, counted down when that
 * task starts. runsSoon() keeps idling the main looper and firing alarms until the latch falls or
 * time runs out.
 */
package app.trigger2

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.app.usage.UsageStatsManager
import android.telephony.TelephonyManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.config.MeasurementConfig
import app.config2.ConfigUpdateTask
import app.config2.Task
import app.device2.ServiceLocator
import app.config2.TaskState
import app.jobs.JobFactory
import app.jobs.JobTestSupport
import app.tasks.ConfiguredTaskScheduler
import app.tasks.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import measurement.SpeedTestModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import storage.StorageModule
import task.stats.DateTimeRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Each trigger family from the start: a config's task on one of its triggers runs on that
 * family's event (its broadcast, network callback or app visibility) and not on another family's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerFamiliesTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The alarm shadow that runsSoon reads to fire whatever task alarms are pending.
     */
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * One activity controller, used to bring the app to the front or send it back; stopGraph
     * closes it.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java)
    private val lifecycleListener = ApplicationLifecycleListener(context)

    @Before
    fun startGraph() {
        stopKoin()
        // Supplies the JobFactory that configured jobs are built with, using the default
        // measurement config and the address as given.
        val jobs = module {
            single<JobFactory> {
                JobTestSupport.jobFactory(context, MeasurementConfig.DefaultConfigFactory.create(), "http://127.0.0.1:9")
            }
        }
        startKoin {
            androidContext(context)
            modules(SpeedTestModule.create(), StorageModule.create(), jobs)
        }
        // Android creates the manifest's startup provider as the process starts; Robolectric leaves that to
        // the test, and its startup singleton outlives each test's application.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(InitializationProvider::class.java)
            .create("meteor.test.and.grade.internet.connection.speed.androidx-startup")
        // Registered after the startup provider so the listener hears the process lifecycle that
        // the provider starts; stopGraph removes it again.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
        datacollection.EngineTestSupport.setConsent(context, true)
    }

    @After
    fun stopGraph() {
        // Closing the activity lets the process stop, and the one-second idle lets that delayed
        // stop pass before the listener is removed.
        activity.close()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleListener)
        stopKoin()
    }

    /**
     * Applies a config with one task per entry (named after it; an entry lists its triggers with
     * commas) and gives each task's run latch.
     */
    private fun configure(vararg triggers: String): Map<String, CountDownLatch> {
        // Example: the entries "WIFI_ON" and "SCREEN_ON,APP_BUCKET_FREQUENT" give two tasks. The
        // second is named "SCREEN_ON,APP_BUCKET_FREQUENT" and has execution_triggers
        // ["SCREEN_ON","APP_BUCKET_FREQUENT"].
        val tasks = triggers.joinToString(",") { entry ->
            val names = entry.split(",").joinToString(",") { "\"$it\"" }
            """{"name": "$entry", "jobs": ["SCHEDULER_INFO"], "execution_triggers": [$names]}"""
        }
        koin.bridge.ServiceLocator.get<ConfigUpdateTask>(ConfigUpdateTask::class.java)
            .onConfigReceived("""{"tasks": [$tasks]}""")
        return koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java)
            .getAllTasks().associate { task ->
                assertEquals(task.name.split(",").size, task.executeTriggers.size)
                val latch = CountDownLatch(1)
                task.listener = object : Task.Listener {
                    // The latch falls on start, not finish, so a test sees the run as soon as the
                    // event is acted on.
                    override fun onTaskStarted(taskName: String, task: Task) { latch.countDown() }
                    override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
                    override fun onJobFailed(task: Task, jobName: String, error: String?) {}
                    override fun onTaskFinished(task: Task) {}
                }
                // Keyed by task name, which is the entry string passed in.
                task.name to latch
            }
    }

    /** Fires the task alarms as they come (a settling source schedules its task late) until [run] counts down. */
    private fun runsSoon(run: CountDownLatch, seconds: Int = 10): Boolean {
        // Each round waits up to 100 ms, so seconds * 10 rounds gives about that many seconds (10
        // gives 100 rounds).
        repeat(seconds * 10) {
            // The first idle lets posted work set its alarms before firing, and the second lets
            // the fired alarms be delivered.
            ShadowLooper.idleMainLooper()
            alarms.scheduledAlarms.toList().forEach { alarms.fireAlarm(it) }
            ShadowLooper.idleMainLooper()
            if (run.await(100, TimeUnit.MILLISECONDS)) return true
        }
        return false
    }

    /**
     * Brings an activity to the front or sends it back: the process lifecycle (started by the
     * manifest's startup provider) tells the engine's lifecycle listener, whose visibility command
     * then runs as Android would start the task service.
     */
    private fun setAppVisible(visible: Boolean) {
        // setup takes the activity through create, start and resume; pause and then stop send it
        // back.
        if (visible) activity.setup() else activity.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the process stops 700 ms after its last activity
        while (true) {
            // Robolectric only records the service starts, so each intent is taken off and run by
            // hand until none remain.
            val intent = shadowOf(context).nextStartedService ?: break
            assertEquals(ExecutionType.SET_APP_VISIBLE.name, intent.getStringExtra("EXECUTION_TYPE"))
            Robolectric.buildService(TaskSdkService::class.java, intent).create().startCommand(0, 1)
        }
        // The command runs on the engine's executor: wait until it is applied, so that the next
        // change does not overtake it.
        val visibility = koin.bridge.ServiceLocator.get<ServiceLocator>(ServiceLocator::class.java).triggerFactory()
            .appLifecycleDataSource.appVisibilityRepository
        // Up to 200 polls of 10 ms, about two seconds.
        for (i in 0 until 200) {
            if (visibility.appVisible == visible) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        fail("the app visibility command was not applied")
    }

    @Test
    fun wifiOnRunsOnTheWifiBroadcastAndAppForegroundWhenTheAppComesToTheFront() {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi is off while the config is applied, so switching it on later is a change.
        @Suppress("DEPRECATION") wifi.setWifiEnabled(false)
        val runs = configure("WIFI_ON", "APP_FOREGROUND")

        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        context.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))
        assertTrue(runsSoon(runs.getValue("WIFI_ON")))
        // The short wait checks that APP_FOREGROUND did not start from the Wi-Fi broadcast.
        assertFalse(runs.getValue("APP_FOREGROUND").await(100, TimeUnit.MILLISECONDS))

        setAppVisible(true)
        assertTrue(runsSoon(runs.getValue("APP_FOREGROUND")))
    }

    @Test
    fun appBackgroundRunsWhenTheAppLeavesTheFrontAndWifiOffDoesNot() {
        val runs = configure("APP_BACKGROUND", "WIFI_OFF")
        setAppVisible(true)
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi is switched off without its broadcast, and the test expects no WIFI_OFF run from
        // that.
        @Suppress("DEPRECATION") wifi.setWifiEnabled(false)

        setAppVisible(false)
        assertTrue(runsSoon(runs.getValue("APP_BACKGROUND")))
        assertFalse(runs.getValue("WIFI_OFF").await(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun cellularConnectedRunsOnACapabilityChangeAndNetworkConnectedWhenANetworkComes() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric's active default network is reused as the network in the callbacks.
        val network = cm.activeNetwork!!
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The shadow now reports this network as cellular before the config is applied.
        shadowOf(cm).setNetworkCapabilities(network, cellular)
        val runs = configure("CELLULAR_CONNECTED", "NETWORK_CONNECTED")

        // A capability change is delivered to each callback the engine registered, as the platform
        // would deliver it.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, cellular) }
        assertTrue(runsSoon(runs.getValue("CELLULAR_CONNECTED"), 8))
        assertFalse(runs.getValue("NETWORK_CONNECTED").await(100, TimeUnit.MILLISECONDS))

        // onAvailable, not a capability change, is the event NETWORK_CONNECTED waits for.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        assertTrue(runsSoon(runs.getValue("NETWORK_CONNECTED"), 8))
    }

    @Test
    fun onCallRunsWhenACallStartsAndNotOnCallWhenItEnds() {
        val runs = configure("ON_CALL", "NOT_ON_CALL")
        // Sends the phone-state broadcast with the given call-state extra.
        fun callState(state: String) = context.sendBroadcast(
            Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertTrue(runsSoon(runs.getValue("ON_CALL")))
        assertFalse(runs.getValue("NOT_ON_CALL").await(100, TimeUnit.MILLISECONDS))

        callState(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue(runsSoon(runs.getValue("NOT_ON_CALL")))
    }

    @Test
    fun aStandbyBucketTriggerLetsItsTaskRunOnScreenOnOnlyWhileTheAppIsThatActive() {
        val usageStats = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        val power = shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        // The screen is off while the task is configured and on before both broadcasts below, so
        // only the standby bucket differs between them.
        power.setIsInteractive(false)
        val run = configure("SCREEN_ON,APP_BUCKET_FREQUENT").values.single()
        power.setIsInteractive(true)

        // RARE is less active than FREQUENT, so this screen-on must not start the task; one second
        // of polling is enough to see it stay still.
        usageStats.setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        assertFalse(runsSoon(run, 1))

        // ACTIVE is more active than FREQUENT, so the same broadcast now starts the task.
        usageStats.setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_ACTIVE)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        assertTrue(runsSoon(run))
    }

    @Test
    fun wifiConnectedRunsWhenAWifiNetworkComesAndWifiOnNotWithoutItsBroadcast() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(network, wifi)
        val runs = configure("WIFI_CONNECTED", "WIFI_ON")

        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, wifi) }
        assertTrue(runsSoon(runs.getValue("WIFI_CONNECTED"), 8))
        assertFalse(runs.getValue("WIFI_ON").await(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun fourGConnectedRunsWhenTheDataNetworkBecomesLteAndTwoGConnectedNot() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val runs = configure("FOUR_G_CONNECTED", "TWO_G_CONNECTED")

        // The data network type is set to LTE before the capability callback, which is the event
        // the engine is handed.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, cm.getNetworkCapabilities(network)!!) }
        assertTrue(runsSoon(runs.getValue("FOUR_G_CONNECTED"), 8))
        assertFalse(runs.getValue("TWO_G_CONNECTED").await(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun lteCellRunsWhenThePhoneReportsAnLteCellAndGsmCellNot() {
        // Both permissions are held before configure, so they are in place when the triggers are
        // set up.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        val runs = configure("LTE_CELL", "GSM_CELL")
        // Lets the work that configure posted run before the cell info changes.
        ShadowLooper.idleMainLooper()

        shadowOf(context.getSystemService(TelephonyManager::class.java)).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().build()))
        assertTrue(runsSoon(runs.getValue("LTE_CELL")))
        assertFalse(runs.getValue("GSM_CELL").await(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun connectionChangedRunsWhenTheDefaultNetworkChangesAndWifiOnNotWithoutItsBroadcast() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val runs = configure("CONNECTION_CHANGED", "WIFI_ON")

        // The network keeps the capabilities it already has, so only the change event itself is
        // delivered.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, cm.getNetworkCapabilities(network)!!) }
        assertTrue(runsSoon(runs.getValue("CONNECTION_CHANGED"), 8))
        assertFalse(runs.getValue("WIFI_ON").await(100, TimeUnit.MILLISECONDS))
    }

    @Test
    fun locationEnabledMandatoryRunsWhenLocationIsSwitchedOnAndLocationDisabledMandatoryNot() {
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        // Location is off while the config is applied, so switching it on is a change.
        locationManager.setLocationEnabled(false)
        val runs = configure("LOCATION_ENABLED_MANDATORY", "LOCATION_DISABLED_MANDATORY")

        locationManager.setLocationEnabled(true)
        // The providers-changed broadcast is the event the location triggers are expected to react
        // to.
        context.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        assertTrue(runsSoon(runs.getValue("LOCATION_ENABLED_MANDATORY")))
        assertFalse(runs.getValue("LOCATION_DISABLED_MANDATORY").await(100, TimeUnit.MILLISECONDS))
    }

    /** Hands the platform a fix at [latitude] (on the equator), taken now by the app's clock. */
    private fun fix(latitude: Double) {
        // Longitude stays at 0.0 so that only latitude moves between fixes; 0.0001 degree of
        // latitude is about 11 m.
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 0.0
            time = DateTimeRepository().currentTimeMillis()
        })
    }

    @Test
    fun locationHasImprovedRunsOnANewFixAndLocationExpiredWhenTheNewestFixGrowsOld() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val runs = configure("LOCATION_HAS_IMPROVED", "LOCATION_EXPIRED")

        fix(10.0)
        assertTrue(runsSoon(runs.getValue("LOCATION_HAS_IMPROVED")))
        assertFalse(runs.getValue("LOCATION_EXPIRED").await(100, TimeUnit.MILLISECONDS))

        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES) // the default maximum age is ten minutes
        assertTrue(runsSoon(runs.getValue("LOCATION_EXPIRED")))
    }

    @Test
    fun locationHasImprovedRunsAgainOnlyWhenTheDeviceMovedTheMinimumDistance() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // also gives a fix after configure returns and before runsSoon starts polling.
        assertTrue(runsSoon(configure("LOCATION_HAS_IMPROVED").values.single().also { fix(10.0) }))
        val task = koin.bridge.ServiceLocator.get<ConfiguredTaskScheduler>(ConfiguredTaskScheduler::class.java).getAllTasks().single()
        // Waits for the first run to end, so that the new listener and the later fixes do not meet
        // a task still STARTED.
        while (task.state == TaskState.STARTED) Thread.sleep(10)
        val again = CountDownLatch(1)
        task.listener = object : Task.Listener {
            override fun onTaskStarted(taskName: String, task: Task) { again.countDown() }
            override fun onJobFinished(task: Task, jobName: String, result: Any?) {}
            override fun onJobFailed(task: Task, jobName: String, error: String?) {}
            override fun onTaskFinished(task: Task) {}
        }

        fix(10.0001) // about 11 m away: less than the default 30 m
        // One second of polling is enough to see that no run starts.
        assertFalse(runsSoon(again, 1))
        fix(10.01) // about 1.1 km away
        assertTrue(runsSoon(again))
    }
}
