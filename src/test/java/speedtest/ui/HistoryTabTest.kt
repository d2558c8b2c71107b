/*
 * Seeds the speed-test table with one result two days old and three from the last few seconds,
 * then opens MainActivity's fourth tab. It checks the history list, its data-used header,
 * narrowing by the time slider and swipe-to-delete through ItemTouchCallback. Each check is
 * preceded by idleUntil, because the list and the DAO change only after main-looper and background
 * work.
 */
package speedtest.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.storage.choice.SpeedTestDao
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.SpeedTestResult
import swipe.ItemTouchCallback
import java.time.Duration

/**
 * The history tab of the main screen: saved results listed for the slider's period, the data-used
 * header, and swipe to delete.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryTabTest {

    private lateinit var dao: SpeedTestDao

    @Before
    fun setUp() {
        // Raw SQL empties the table in the shared database instance, so rows left by other tests
        // cannot change the counts.
        val db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication())!!
        db.openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
        dao = db.speedTestDao()
    }

    @Test
    fun listsNarrowsAndDeletesResults() {
        val now = System.currentTimeMillis()
        dao.insert(result("Earlier", now - 2 * 24 * 3600 * 1000L))
        for (i in 1..3) {
            // Test 1, 2 and 3 are stamped 3 s, 2 s and 1 s ago, so newest-first order is Test 3,
            // Test 2, Test 1.
            dao.insert(result("Test $i", now - (4 - i) * 1000L))
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tabLayout.getTabAt(3)!!.select()
        idleUntil { main.historyFragment?.adapter?.items?.size == 4 }
        val fragment = main.historyFragment!!
        assertEquals(4, fragment.adapter.items.size)
        // Each row uses 2,000,000 + 500,000 bytes, and 4 rows make 10,000,000, shown as "10 MB".
        assertEquals("4 tests used 10 MB", fragment.listHeader.text.toString())

        // Moving the slider to 0 narrows the period so the two-day-old row drops out, leaving 3.
        fragment.requireView().findViewById<TimeSlider>(R.id.timeSlider).animateToValue(0)
        idleUntil { fragment.adapter.items.size == 3 }
        assertEquals(listOf("Test 3", "Test 2", "Test 1"), fragment.adapter.items.map { it.result.name })

        // Position 0 is the newest row, Test 3, which the swipe removes.
        val row = fragment.historyList.findViewHolderForAdapterPosition(0)!!
        ItemTouchCallback(fragment.adapter, main).onSwiped(row, ItemTouchHelper.LEFT)
        // Waits on both the adapter and the DAO, because the row leaves the list and the table at
        // different moments.
        idleUntil { fragment.adapter.items.size == 2 && dao.count == 3L }
        assertEquals(3L, dao.count)
        assertEquals(listOf("Test 2", "Test 1"), fragment.adapter.items.map { it.result.name })
        assertEquals(
            View.GONE,
            fragment.requireView().findViewById<TextView>(R.id.tvNoResults).visibility
        )
    }

    private fun result(name: String, time: Long) = SpeedTestResult().apply {
        this.name = name
        this.time = time
        downloadSpeed = 40000
        uploadSpeed = 10000
        latency = 20
        downloadSize = 2_000_000
        uploadSize = 500_000
    }

    /**
     * Polls up to 500 times, each advancing the main looper 10 ms and sleeping 5 ms of real time
     * for background threads. On timeout it returns silently, so the next assertion reports the
     * failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
