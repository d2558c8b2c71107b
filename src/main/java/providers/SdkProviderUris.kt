package providers

import android.content.Context
import android.net.Uri
import app.table.JobResultsTasksTable

/**
 * The content URIs under which [SdkProvider] serves the engine's tables: one per table, named by
 * the table, under the app's own authority.
 */
class SdkProviderUris(private val context: Context) {
    fun uriFor(table: JobResultsTasksTable<*>): Uri =
        Uri.parse("content://${context.packageName}$AUTHORITY_SUFFIX/${table.tableName()}")

    companion object {
        const val AUTHORITY_SUFFIX = ".sdkprovider"
    }
}
