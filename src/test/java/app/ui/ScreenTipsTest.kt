/*
 * Opens the app chooser and the app-performance screen under Robolectric and reads bubble titles
 * from each screen's own controller container. A tap on the monster, or a press on the primary
 * button, is followed by a short idle before titles are read. The app-performance check opens the
 * screen twice in one test, so the preference written on the first open governs the second.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.storage.entity.AppChoice
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.SpeedTestResult
import ui.MonsterPrefs
import java.time.Duration

/**
 * The helper's tips on the app chooser (behind a tap on the monster) and on the app-performance
 * screen (shown on its own on a first visit, not again once got).
 */
@RunWith(RobolectricTestRunner::class)
class ScreenTipsTest {

    @Test
    fun appChooserTipShowsOnTheMonsterUntilGotIt() {
        val chooser = Robolectric.buildActivity(AppChooserActivity::class.java).setup().get()
        // 2.5 s of idle so the screen and its monster are in place before the tap.
        idle(50)
        val tip = chooser.getString(R.string.monster_dialog_appchooser_title)

        chooser.overlayController.monsterView.performClick()
        idle(10)
        // Exactly one visible title is expected: the chooser's tip.
        assertEquals(listOf(tip), titles(chooser.overlayController.container))
        chooser.overlayController.container.findViewById<View>(R.id.btPrimary).performClick()
        idle(10)

        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_app_chooser"))
        assertEquals(emptyList<String>(), titles(chooser.overlayController.container))
    }

    @Test
    fun appPerformanceTipShowsOnceOnItsOwnThenOnTheMonster() {
        val db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication())!!
        // Leaves exactly one app choice; one speed result is added beside it before the screen
        // opens.
        db.appChoiceDao().deleteAll()
        db.appChoiceDao().insert(AppChoice("Youtube", 0))
        db.speedTestDao().insert(SpeedTestResult().apply {
            time = System.currentTimeMillis()
            downloadSpeed = 20000
        })
        val first = open()
        val tip = first.getString(R.string.monster_dialog_appperformance_title)
        assertEquals(listOf(tip), titles(first.monsterController.container))
        first.monsterController.container.findViewById<View>(R.id.btPrimary).performClick()
        // No idle precedes this check, so the preference has to be written during the click.
        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_app_performance"))

        val again = open()
        // With the preference set above, the tip must not show by itself on the second open.
        assertEquals(emptyList<String>(), titles(again.monsterController.container))
        again.monsterController.monsterView.performClick()
        idle(10)
        // The tap brings back the same tip that showed by itself on the first open.
        assertEquals(listOf(tip), titles(again.monsterController.container))
    }

    private fun open(): AppPerformanceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity::class.java)
            .putExtra("extra_item_nr", 0)
        val activity = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().get()
        idle(50)
        return activity
    }

    private fun idle(times: Int) {
        for (i in 0 until times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Titles of the tip bubbles on screen. */
    private fun titles(container: ViewGroup): List<String> {
        val found = ArrayList<String>()
        collect(container, found)
        return found
    }

    private fun collect(view: View, found: MutableList<String>) {
        // Invisible or gone subtrees are skipped whole, so a dismissed bubble's leftover text is
        // not counted.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.id == R.id.tvTitle && view.text.isNotEmpty()) found.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), found)
    }
}
