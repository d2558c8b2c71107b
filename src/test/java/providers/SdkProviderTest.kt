package providers

import app.crash.CrashReporter
import app.data.ContentProviderDataSource
import app.device2.DeviceSdk
import app.table.JobResultsTable
import entity.JobResultEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The engine's provider, set up as Android sets up the manifest's provider, serves the job results
 * table to the content-provider data source: rows go in, are found by task and id, and go out.
 */
@RunWith(RobolectricTestRunner::class)
class SdkProviderTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theDataSourceStoresFindsAndDeletesResultsThroughTheProvider() {
        // The provider is registered under the package name plus the suffix the data source's URIs
        // use; without it the resolver finds no provider.
        Robolectric.setupContentProvider(SdkProvider::class.java, app.packageName + SdkProviderUris.AUTHORITY_SUFFIX)
        val source = ContentProviderDataSource(
            app.contentResolver, SdkProviderUris(app), DeviceSdk(),
            koin.bridge.ServiceLocator.get<CrashReporter>(CrashReporter::class.java)
        )
        val table = JobResultsTable()
        // Starts from an empty table, so the queries see only this row.
        source.deleteAll(table)
        // Row id 5 and task id 7, under the task name "hourly".
        val row = JobResultEntity(5L, 7L, "hourly", "SCHEDULER_INFO", 1_000L, "{\"trigger_type\":\"SCREEN_ON\"}")

        source.insert(table, table.toContentValues(row))

        assertEquals(listOf("hourly"), source.queryTaskNames(table))
        // Task ids come back as strings.
        assertEquals(listOf("7"), source.queryTaskIds(table, listOf("task_name"), listOf("hourly")))
        assertEquals(row, source.getById(table, 5L))
        // deleteByIds returns how many rows it removed.
        assertEquals(1, source.deleteByIds(table, listOf(5L)))
        assertNull(source.getById(table, 5L))
    }
}
