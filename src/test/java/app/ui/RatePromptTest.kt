/*
 * Seeds five finished tests, one a day over the last five days, and opens MainActivity. It then
 * simulates the end of a speed test through cancel and presses the rating bubble's stars and
 * buttons in the dialog container. Where each rating leads is read from the intents recorded on
 * the activity's shadow.
 */
package app.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * The rate prompt after a finished test: shown once five tests were run over at least three days;
 * five stars lead to the store, fewer to the feedback screen with the rating; not again within a
 * week.
 */
@RunWith(RobolectricTestRunner::class)
class RatePromptTest {

    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Skips the first-run presentation tip so it cannot stand in for the rate prompt.
        MonsterPrefs.markPrefSet("pref_monster_dialog_welcome")
        val db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication())!!
        // Clears rows from earlier starts so exactly the five results below count.
        db.openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
        for (day in 4 downTo 0) {
            db.speedTestDao().insert(SpeedTestResult().apply {
                // For day 4: 4*24*3600 is 345600 as an Int, and multiplying by the Long 1000L
                // gives 345600000 ms without overflow.
                time = System.currentTimeMillis() - day * 24 * 3600 * 1000L
                downloadSpeed = 20000
            })
        }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2500)
    }

    @Test
    fun threeStarsOpenFeedbackWithTheRating() {
        testFinished()
        click(R.id.ratingStar3)
        click(R.id.btPrimary)

        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(MessageMonsterActivity::class.java.name, feedback.component!!.className)
        // The default of 0 makes a missing extra fail rather than pass.
        assertEquals(3, feedback.getIntExtra("RATING_VALUE", 0))
        assertEquals(3, Robolectric.buildActivity(MessageMonsterActivity::class.java, feedback).setup().get().ratingValue)
    }

    @Test
    fun fiveStarsLeadToTheStoreAndThePromptWaitsAWeek() {
        testFinished()
        click(R.id.ratingStar5)
        click(R.id.btPrimary)
        // Six 50 ms steps, 300 ms, let the next bubble appear before the second primary press
        // opens the store.
        idle(300)
        click(R.id.btPrimary)

        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + main.packageName, store.dataString)
        assertTrue(MonsterPrefs.getPrefs().getBoolean("pref_monster_dialog_rated", false))

        // Even with the rated flag cleared, the prompt is expected to stay away, so the week's
        // wait rests on more than that flag.
        MonsterPrefs.getPrefs().edit().putBoolean("pref_monster_dialog_rated", false).apply()
        main.unusedHelper = null
        testFinished()
        assertNull(main.unusedHelper)
    }

    /** What the speed test tells the main screen when it ends. */
    private fun testFinished() {
        main.cancel()
        idle(700)
    }

    private fun click(id: Int) {
        main.dialogManager.container.findViewById<View>(id).performClick()
    }

    private fun idle(ms: Long) {
        // ms is cut to whole 50 ms steps: 700 gives 14, and anything under 50 runs nothing.
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
