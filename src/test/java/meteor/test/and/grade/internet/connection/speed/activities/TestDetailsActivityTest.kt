/*
 * Seeds the history with one stored speed test, opens it from the main screen's history tab and
 * renames it in the details screen. The details activity is built from the intent main started for
 * request 4000. The new name reaches the history only after that result is handed back to main.
 * idleUntil polls a condition while running the main looper, because the history and the map fill
 * in asynchronously.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.SpeedTestResult
import java.time.Duration

/**
 * A history row opens the test's details (request 4000): its map shows the test's marker, and a
 * rename is saved and shows back in the history.
 */
@RunWith(RobolectricTestRunner::class)
class TestDetailsActivityTest {

    @Test
    fun renameFromDetailsShowsInHistory() {
        val db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication())!!
        // The database singleton can keep rows between tests, so the table is emptied first and
        // the history then holds only the row inserted below.
        db.openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
        db.speedTestDao().insert(SpeedTestResult().apply {
            name = "Kitchen"
            time = System.currentTimeMillis()
            latitude = 51.5
            longitude = -0.12
            downloadSpeed = 30000
            uploadSpeed = 8000
            latency = 25
        })

        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        // Selecting tab 3 shows the history fragment, whose list fills while the looper runs.
        main.tabLayout.getTabAt(3)!!.select()
        idleUntil { main.historyFragment?.adapter?.items?.size == 1 }
        main.historyFragment!!.historyList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(4000, started.requestCode)
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, started.intent).setup().get()
        // The map adds its marker asynchronously; one entry in markersById and one marker on the
        // map mean only this test's marker is shown.
        idleUntil { details.mapController.markersById.size == 1 }
        assertEquals(1, details.mapController.map.markers.size)
        // The details map is shown with scroll gestures turned off.
        assertFalse(details.mapController.map.uiSettings.isScrollGesturesEnabled)
        assertEquals("Kitchen", details.findViewById<TextView>(R.id.tvTestName).text.toString())

        details.findViewById<TextView>(R.id.tvTestName).performClick()
        val edit = details.findViewById<EditText>(R.id.etTestName)
        edit.setText("Office")
        // Done on the keyboard ends the edit, updates the title and sets result code 1.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Office", details.findViewById<TextView>(R.id.tvTestName).text.toString())
        assertEquals(1, shadowOf(details).resultCode)

        details.findViewById<android.view.View>(R.id.btBack).performClick()
        assertTrue(details.isFinishing)
        // Result 1 is delivered to main for the same intent, and the history then shows the
        // renamed row.
        shadowOf(main).receiveResult(started.intent, 1, null)
        idleUntil { main.historyFragment!!.adapter.items[0].result.name == "Office" }
        assertEquals("Office", main.historyFragment!!.adapter.items[0].result.name)
    }

    /**
     * Checks the condition up to 500 times, with 10 ms of looper time and 5 ms of real sleep
     * between checks so that other threads can progress. It returns silently if the condition
     * never holds, which leaves the following assertion to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
