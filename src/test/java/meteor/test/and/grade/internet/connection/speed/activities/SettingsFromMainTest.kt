/*
 * Opens the settings screen from MainActivity's drawer as a user would, and checks effects that
 * reach back to the main screen or beyond. The lazily built main activity serves all of a test's
 * calls. openSettings stores the intent it started so that a result can later be delivered to main
 * for it. The drawer test flips the swipe switch in the general settings and sees the lock mode
 * change only when that result arrives. The holiday test moves the default time zone so that the
 * decorations can be drawn, then restores it. The consent test starts the engine through
 * EngineTestSupport and watches the shadow AlarmManager's alarms as consent is withdrawn and given
 * again.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import datacollection.EngineTestSupport
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.MonsterPrefs
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The settings as the main screen's drawer opens them (request 3000): the swipe setting applied to
 * the drawer on return, holiday mode drawing its decorations, and data-collection consent stopping
 * and restarting the engine's tasks.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsFromMainTest {

    /**
     * Built on first use, so one MainActivity serves a whole test; each test gets a new instance
     * of this class.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * Set by openSettings and used as the request intent when a result is delivered to main.
     */
    private lateinit var settingsIntent: Intent

    @Test
    fun theSwipeSettingLocksOrFreesTheDrawerOnReturn() {
        // The drawer is locked closed at start.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START))
        val settings = openSettings()
        settings.findViewById<View>(R.id.tvGeneralSettings).performClick()
        // The general settings screen is built from the intent that the settings screen started.
        val general = Robolectric.buildActivity(
            SettingsGeneralActivity::class.java, shadowOf(settings).nextStartedActivity,
        ).setup().get()

        general.findViewById<View>(R.id.switchSwipeMenu).performClick()
        // The switch alone leaves the drawer as it was; main applies the setting only once the
        // settings result arrives.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START))
        // Even a cancelled result makes main apply the setting, as the next assertion shows.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null)

        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun holidayModeDrawsTheDecorations() {
        // The decorations show from 18 December to 7 January: the default zone is moved (by at most
        // 24 days, what a zone offset holds) so that today falls in that time; out of its reach the
        // switch must draw nothing.
        val zone = holidayZone()
        // Kept so that the finally block restores the JVM-wide default zone for later tests.
        val previous = TimeZone.getDefault()
        // With no usable zone the default stays as it was, and the test then checks that nothing
        // is drawn.
        TimeZone.setDefault(zone ?: previous)
        try {
            val settings = openSettings()
            val content = settings.findViewById<ViewGroup>(android.R.id.content)
            val views = content.childCount
            val holidays = settings.findViewById<View>(R.id.switchHolidaysMode)

            // The first click turns the mode off, since the stored value reads false against a
            // true default; the second click turns it back on.
            holidays.performClick()
            assertFalse(MonsterPrefs.getPrefs().getBoolean("pref_holidays_mode", true))
            holidays.performClick()
            // A layout pass plus four 50 ms idles gives the decorations time to be added.
            content.requestLayout()
            idle(4)

            assertTrue(MonsterPrefs.getPrefs().getBoolean("pref_holidays_mode", false))
            if (zone == null) {
                assertEquals(views, content.childCount)
                return
            }
            // There are twelve flakes, and each is added as its own child of the content view.
            assertEquals(12, settings.holidayDecorations.flakes.size)
            assertEquals(views + 12, content.childCount)
            // Turning the mode off removes all twelve at once.
            holidays.performClick()
            assertEquals(views, content.childCount)
        } finally {
            TimeZone.setDefault(previous)
        }
    }

    @Test
    fun consentOffStopsDataCollectionAndAgreeingStartsItAgain() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        EngineTestSupport.engineConfigServer("http://127.0.0.1:9").use { server ->
            EngineTestSupport.startWithConsent(app, server, "collection")
            // Engine work runs as commands until at least one alarm is set, and that count becomes
            // the baseline.
            EngineTestSupport.runCommandsUntil(app) { alarms.scheduledAlarms.isNotEmpty() }
            val scheduled = alarms.scheduledAlarms.size
            val settings = openSettings()
            settings.findViewById<View>(R.id.tvDataCollectionSettings).performClick()
            val consent = Robolectric.buildActivity(
                SettingsDataCollectionActivity::class.java, shadowOf(settings).nextStartedActivity,
            ).setup().get().findViewById<View>(R.id.swDataCollection)

            // Switching consent off must end with every alarm cancelled.
            consent.performClick()
            EngineTestSupport.runCommandsUntil(app) { alarms.scheduledAlarms.isEmpty() }
            assertFalse(MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data"))

            // Switching consent back on only shows the sheet, so even after the started services
            // run there is still no alarm.
            consent.performClick()
            idle(4)
            EngineTestSupport.runStartedServices(app)
            assertTrue(alarms.scheduledAlarms.isEmpty())
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            // Agreeing stores consent, and the engine then reschedules until the alarm count is
            // back at the baseline.
            sheet.findViewById<View>(R.id.buttonAgree)!!.performClick()
            idle(4)

            assertTrue(MonsterPrefs.getBoolPref("pref_has_user_agreed_to_collect_data"))
            EngineTestSupport.runCommandsUntil(app) { alarms.scheduledAlarms.size == scheduled }
        }
    }

    /** Opens the settings from the drawer, as the user does. */
    private fun openSettings(): SettingsActivity {
        // Taps the settings drawer entry, checks request code 3000, keeps the intent and builds
        // the settings activity from it.
        main.navigationView.menu.performIdentifierAction(R.id.navSettings, 0)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(3000, request.requestCode)
        settingsIntent = request.intent
        return Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
    }

    /** A zone whose offset puts today within the holidays, or null when none can. */
    private fun holidayZone(): TimeZone? {
        // One day in milliseconds is 86 400 000; 24 days is 2 073 600 000, the largest whole
        // number of days that fits in an Int.
        val day = 24 * 3600 * 1000
        // Shifts are tried in the order 0, 0, 1, -1, 2, -2 and so on up to ±24, so the smallest
        // working offset wins.
        for (shift in (0..24).flatMap { listOf(it, -it) }) {
            val calendar = Calendar.getInstance(SimpleTimeZone(shift * day, "Holidays"))
            val month = calendar.get(Calendar.MONTH)
            val date = calendar.get(Calendar.DAY_OF_MONTH)
            // For example, on 12 December a shift of +6 days reads 18 December and is returned; on
            // 1 February, -24 days only reaches 8 January, so the result is null.
            if ((month == Calendar.DECEMBER && date >= 18) || (month == Calendar.JANUARY && date <= 7)) {
                return SimpleTimeZone(shift * day, "Holidays")
            }
        }
        return null
    }

    /**
     * Moves the main looper forward in `times` steps of 50 ms each.
     */
    private fun idle(times: Int) {
        for (i in 0 until times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
