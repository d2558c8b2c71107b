package app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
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
 * pressed, and no tip at all with the helper turned off.
 */
@RunWith(RobolectricTestRunner::class)
class HelperTipsTest {

    @Test
    fun presentationShowsOnceUntilGotIt() {
        val first = start()
        val presentation = first.getString(R.string.monster_dialog_title_presentation)
        assertTrue(titles(first).contains(presentation))

        first.dialogManager.container.findViewById<View>(R.id.btPrimary).performClick()
        assertTrue(MonsterPrefs.getBoolPref("pref_monster_dialog_welcome"))

        assertFalse(titles(start()).contains(presentation))
    }

    @Test
    fun noTipWithTheHelperOff() {
        MonsterPrefs.setMonsterEnabled(false)
        val main = start()
        assertEquals(emptyList<String>(), titles(main))
        assertEquals(View.GONE, main.dialogManager.monsterView.visibility)
    }

    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return main
    }

    /** Titles of the tip bubbles on screen. */
    private fun titles(main: MainActivity): List<String> {
        val found = ArrayList<String>()
        collect(main.dialogManager.container, found)
        return found
    }

    private fun collect(view: View, found: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.id == R.id.tvTitle && view.text.isNotEmpty()) found.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), found)
    }
}
