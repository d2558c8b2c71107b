/*
 * Drives MainActivity under Robolectric and reads the helper's bubbles straight off the dialog
 * container. start builds and settles a fresh activity. select reports whether the monster jumped
 * when a tab was picked. titles walks the container for the titles of visible bubbles. Preferences
 * written by a press on the primary button persist within one test, so a second start shows what a
 * later launch would.
 */
package app.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.MonsterPrefs
import java.time.Duration

/**
 * The helper on the main screen: the presentation tip on a first run, not again once "got it" was
 * pressed; with tips off, the "run a test" prompt once; each tab's tip behind the monster, which
 * jumps on the tab until its tip was got; and no tip at all once the helper is off in the settings.
 */
@RunWith(RobolectricTestRunner::class)
class HelperTipsTest {

    @Test
    fun presentationShowsOnceUntilGotIt() {
        val first = start()
        val presentation = first.getString(R.string.monster_dialog_title_presentation)
        assertTrue(titles(first).contains(presentation))

        // No idle follows the click, so the preference has to be written during the click itself.
        first.dialogManager.container.findViewById<View>(R.id.btPrimary).performClick()
        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_welcome"))

        assertFalse(titles(start()).contains(presentation))
    }

    @Test
    fun withTipsOffARunSpeedTestPromptShowsOnce() {
        // Marking the welcome preference skips the presentation tip, so the run prompt is the only
        // bubble expected.
        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome")
        MonsterPrefs.disableTips()
        val main = start()
        val prompt = main.getString(R.string.monster_dialog_title_speedtest)
        assertEquals(listOf(prompt), titles(main))

        main.dialogManager.container.findViewById<View>(R.id.btPrimary).performClick()
        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_run_speedtest"))

        assertEquals(emptyList<String>(), titles(start()))
    }

    @Test
    fun eachTabTipShowsOnTheMonsterUntilGotIt() {
        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome")
        val main = start()
        // Tab 0 is left out: each of these three tabs carries a tip title and the preference its
        // primary button sets.
        val tips = listOf(
            Triple(1, R.string.monster_dialog_title_map, "pref_monster_dialog_dashboard"),
            Triple(2, R.string.monster_dialog_coveragetab_title, "pref_monster_dialog_coverage"),
            Triple(3, R.string.monster_dialog_historytab_title, "pref_monster_dialog_history"),
        )
        for ((tab, title, pref) in tips) {
            assertTrue("tab $tab invites", select(main, tab))
            main.dialogManager.monsterView.performClick()
            // Twenty 50 ms steps, one second, let the bubble finish appearing before its titles
            // are read.
            idle(20)
            assertEquals(listOf(main.getString(title)), titles(main))

            main.dialogManager.container.findViewById<View>(R.id.btPrimary).performClick()
            idle(20)
            assertTrue(MonsterPrefs.getBoolPref(pref))
            assertEquals(emptyList<String>(), titles(main))
        }
        // Once all three preferences are set, no tab should make the monster jump any more.
        for ((tab) in tips) assertFalse("tab $tab invites again", select(main, tab))
    }

    @Test
    fun noTipAnywhereWithTheHelperOffInSettings() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Opening settings from the drawer starts SettingsActivity for a result. Its intent is
        // reused to build the settings screen, and main is paused meanwhile.
        main.navigationView.menu.performIdentifierAction(R.id.navSettings, 0)
        val request = shadowOf(main).nextStartedActivityForResult
        controller.pause()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        settings.findViewById<View>(R.id.switchMonster).performClick()
        // The result is cancelled, so the helper is expected to go off from the switch's stored
        // setting alone.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        controller.resume()
        idle(50)

        assertFalse(MonsterPrefs.isMonsterEnabled())
        assertEquals(View.GONE, main.dialogManager.monsterView.visibility)
        // Each tab is selected and reloaded, tab 0 last; select's jump result is ignored here and
        // only bubbles count.
        for (tab in listOf(1, 2, 3, 0)) {
            select(main, tab)
            main.reload()
            idle(20)
            assertEquals("tab $tab", emptyList<String>(), titles(main))
        }
    }

    /**
     * setup takes the activity through create, start and resume; the following 2.5 s of idle lets
     * delayed tips appear.
     */
    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(50)
        return main
    }

    /** Selects a tab and tells whether the monster jumped to invite a tap. */
    private fun select(main: MainActivity, tab: Int): Boolean {
        val monster = main.dialogManager.monsterView
        var jumped = false
        // Any animation frame with a negative translationY, the monster above its resting place,
        // counts as a jump.
        monster.animate().setUpdateListener { if (monster.translationY < 0f) jumped = true }
        main.tabLayout.getTabAt(tab)!!.select()
        idle(10)
        // The listener is removed so later animations no longer write to this call's flag.
        monster.animate().setUpdateListener(null)
        return jumped
    }

    private fun idle(times: Int) {
        for (i in 0 until times) {
            // Each step moves the main looper's clock by 50 ms and runs whatever falls due, so
            // idle(20) is one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Titles of the tip bubbles on screen. */
    private fun titles(main: MainActivity): List<String> {
        val found = ArrayList<String>()
        collect(main.dialogManager.container, found)
        return found
    }

    private fun collect(view: View, found: MutableList<String>) {
        // Hidden subtrees are skipped whole, so a bubble that is gone or invisible adds no title
        // even if its text is still set.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.id == R.id.tvTitle && view.text.isNotEmpty()) found.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), found)
    }
}
