/*
 * Implements the job-results data source on top of a ContentResolver. Each operation resolves a
 * table to a provider Uri through sdkProviderUris, builds a selection string, and runs one
 * provider call inside executeWithProvider. That method acquires and releases the
 * ContentProviderClient and turns any exception into a crash report and a null result, which
 * callers map to 0, an empty list or null. Deletes call notifyChanged on the table afterwards.
 * Reads map cursor rows through the table's own fromCursor, getLong or getTaskName.
 */
package app.data

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import app.device2.DeviceSdk
import app.crash.CrashReporter
import providers.SdkProviderUris
import app.datasource.JobResultsDataSource
import app.table.JobResultsTasksTable

class ContentProviderDataSource(
        private val contentResolver: ContentResolver,
        private val sdkProviderUris: SdkProviderUris,
        private val deviceSdk: DeviceSdk,
        private val crashReporter: CrashReporter) : JobResultsDataSource {

    override fun deleteByIds(databaseTable: JobResultsTasksTable<*>, ids: List<Long>): Int {
        // Returning early matters because buildInClause reads items[0] and would fail on an empty
        // list.
        if (ids.isEmpty()) return 0
        val uri = sdkProviderUris.uriFor(databaseTable)
        val selection = buildInClause("id", ids)
        return executeWithProvider(contentResolver, uri) {
            // A null client, as when no provider matches the Uri, yields 0 deleted rows.
            it?.delete(uri, selection, null) ?: 0
        }.also {
            // also runs on the nullable result, so notifyChanged is called even when
            // executeWithProvider reported an exception and returned null; the elvis after it then
            // maps that null to 0.
            databaseTable.notifyChanged()
        } ?: 0
    }

    override fun updateById(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues, id:Long): Long {
        val diagnosticId = sdkProviderUris.uriFor(databaseTable)
        val selectionArgs = arrayOf(id.toString())
        return executeWithProvider(contentResolver, diagnosticId) {
            // The id is bound as a text argument; the provider's row count is widened to Long,
            // with 0 for a null client or a failure.
            it?.update(diagnosticId, contentValues, "id=?", selectionArgs)?.toLong() ?: 0L
        } ?: 0L
    }

    override fun insert(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues) {
        val diagnosticId = sdkProviderUris.uriFor(databaseTable)
        // Whatever Uri the provider returns for the new row is discarded, and unlike the deletes
        // this does not call notifyChanged.
        executeWithProvider(contentResolver, diagnosticId, InsertFunction(diagnosticId, contentValues))
    }

    override fun deleteByColumn(databaseTable: JobResultsTasksTable<*>, columnName: String, names: List<String>): Int {
        if (names.isEmpty()) return 0
        val uri = sdkProviderUris.uriFor(databaseTable)
        // columnName goes into the SQL text exactly as given; only the values are quoted or
        // formatted by buildInClause.
        val selectionClause = buildInClause(columnName, names)
        return executeWithProvider(contentResolver, uri) {
            it?.delete(uri, selectionClause, null) ?: 0
        }.also {
            databaseTable.notifyChanged()
        } ?: 0
    }

    override fun queryTaskNames(databaseTable: JobResultsTasksTable<*>): ArrayList<String> {
        val names = arrayListOf<String>()
        val selectionColumn = "task_name"
        val function = TaskNameCollector(databaseTable, names)
        // Empty column and value lists make buildSelection return null, so the distinct task_name
        // of every row is collected through TaskNameCollector.
        queryDistinct(databaseTable, selectionColumn, emptyList(), emptyList(), function)
        return names
    }

    override fun deleteAll(databaseTable: JobResultsTasksTable<*>): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)
        "Delete all items uri: $uri"
        return executeWithProvider(contentResolver, uri) {
            // Null selection and arguments delete every row the provider exposes at this Uri.
            it?.delete(uri, null, null) ?: 0
        }.also {
            databaseTable.notifyChanged()
        } ?: 0
    }

    override fun trimOlderThan(databaseTable: JobResultsTasksTable<*>, timeInMillis: Long): Int {
        val uri = sdkProviderUris.uriFor(databaseTable)
        // Rows whose time_in_millis is strictly less than the cutoff are deleted; a row stamped
        // exactly at timeInMillis stays.
        val selection = "time_in_millis<?"
        return executeWithProvider(contentResolver, uri) {
            it?.delete(uri, selection, arrayOf(timeInMillis.toString())) ?: 0
        }.also {
            databaseTable.notifyChanged()
        } ?: 0
    }

    override fun <T> query(databaseTable: JobResultsTasksTable<T>,
                           projection: Array<String>?,
                           columnNames: List<String>,
                           columnValues: List<String>): ArrayList<T> {
        val results = ArrayList<T>()
        val uri = sdkProviderUris.uriFor(databaseTable)
        // Values are bound in order, so columnValues must line up one to one with the ?
        // placeholders built from columnNames.
        val selection = buildSelection(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()
        executeWithProvider(contentResolver, uri) {
            try {
                // Rows come back sorted by id; use closes the cursor after the loop even if
                // fromCursor throws.
                it?.query(uri, projection, selection, selectionArgs, "id")?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            results.add(databaseTable.fromCursor(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            } catch (exception: Exception) {
                // Read errors are reported here rather than in executeWithProvider, so rows added
                // before the failure are still returned.
                crashReporter.reportException(exception,
                        "Exception when reading All items from ContentProviderDatabaseDataSource")
            }
        }
        return results
    }

    override fun <T> queryByColumns(databaseTable: JobResultsTasksTable<T>,
                            columnNames: List<String>,
                            columnValues: List<String>): ArrayList<T> {
        // A null projection asks the provider for all columns.
        return query(databaseTable, null, columnNames, columnValues)
    }

    override fun <T> getById(databaseTable: JobResultsTasksTable<T>, id: Long): T? {
        val uri = sdkProviderUris.uriFor(databaseTable)
        val selection = "id=?"
        val selectionArgs = arrayOf(id.toString())
        executeWithProvider(contentResolver, uri) {
            // The cursor itself is the block's result, so it leaves executeWithProvider and is
            // read by the use call below.
            return@executeWithProvider it?.query(uri, null, selection, selectionArgs, null)
        }?.use { if (it.moveToFirst()) return databaseTable.fromCursor(it) }
        return null
    }

    override fun queryTaskIds(databaseTable: JobResultsTasksTable<*>,
                              selection: List<String>,
                              selectionArgs: List<String>): ArrayList<String> {
        val taskIds = arrayListOf<String>()
        queryDistinct(databaseTable, "task_id", selection, selectionArgs) {
            // task_id is read as a long and returned as its decimal string.
            taskIds.add(databaseTable.getLong(it, "task_id").toString())
        }
        return taskIds
    }

    companion object {
        /* Produces a selection of the form column IN (value, value, ...); String values are quoted. */
        @JvmStatic
        fun buildInClause(columnName: String, items: List<*>): String {
            // The quoting choice is made from the first element alone: ("id", [3, 5]) gives id IN
            // (3, 5), and ("task_name", ["a", "b"]) gives task_name IN ('a', 'b'). items must be
            // non-empty, which both callers here check first.
            var joiner: (Any?) -> CharSequence = QuoteValueFunction
            if (items[0] !is String) {
                joiner = { value: Any? -> "$value" }
            }
            return items.joinToString(prefix = "$columnName IN (", postfix = ")", transform = joiner)
        }
    }

    private object QuoteValueFunction : (Any?) -> String {
        override fun invoke(value: Any?): String {
            // sqlEscapeString wraps the text in single quotes and doubles any quote inside, so
            // it's becomes 'it''s'.
            return DatabaseUtils.sqlEscapeString("$value")
        }
    }

    fun buildSelection(selectionColumns: List<String>, selectionValues: List<String>): String? {
        var selectionClause: String? = null
        // If either list is empty the selection stays null, meaning no filter.
        if (selectionColumns.isNotEmpty() && selectionValues.isNotEmpty()) {
            // Identical columns are treated as alternatives and joined with OR; if any column
            // differs, every pair is joined with AND. So [a, a] gives a = ? OR a = ?, [a, b] gives
            // a = ? AND b = ?, and [a, a, b] gives a = ? AND a = ? AND b = ?.
            val hasDifferentColumns = selectionColumns.any { it != selectionColumns.first() }
            val stringBuilder = StringBuilder()
            selectionColumns.forEachIndexed { index, s ->
                stringBuilder.append("$s = ?")
                if (index < selectionColumns.size - 1) {
                    if (hasDifferentColumns) {
                        stringBuilder.append(" AND ")
                    } else {
                        stringBuilder.append(" OR ")
                    }
                }
            }
            selectionClause = stringBuilder.toString()
        }
        return selectionClause
    }

    @SuppressLint("NewApi")
    fun <T> executeWithProvider(contentResolver: ContentResolver, uri: Uri,
                                function: (provider: ContentProviderClient?) -> T): T? {
        try {
            // Acquiring returns null when no provider is found for the Uri; the function still
            // runs and receives that null.
            val contentProviderClient = contentResolver.acquireContentProviderClient(uri)
            val result = function(contentProviderClient)
            // close replaces release from Nougat on; either call releases the client once the
            // function has returned.
            if (deviceSdk.isNougatOrLater) {
                contentProviderClient?.close()
            } else {
                //noinspection deprecation
                contentProviderClient?.release()
            }
            return result
        } catch (e: Exception) {
            // Any exception from acquiring, from the function or from closing is reported, and the
            // method then returns null.
            crashReporter.reportException(e, "Exception when executing transaction in ContentProviderDataBaseSource")
        }
        return null
    }

    fun queryDistinct(databaseTable: JobResultsTasksTable<*>,
                      selectionColumn: String,
                      selectionColumns: List<String>,
                      selectionValues: List<String>,
                      function: (cursor: Cursor) -> Any): ArrayList<Any?> {
        val results = ArrayList<Any?>()
        val uri = sdkProviderUris.uriFor(databaseTable)
        // DISTINCT is passed as part of the projection column text rather than as a separate query
        // option.
        val projection = arrayOf("DISTINCT $selectionColumn")
        val selection = buildSelection(selectionColumns, selectionValues)
        val selectionArgs = selectionValues.toTypedArray()
        executeWithProvider(contentResolver, uri, QueryDistinctFunction(uri,
                projection, selection, selectionArgs, function))
        return results
    }

    private inner class QueryDistinctFunction(val uri: Uri,
                                              val projection: Array<String>,
                                              val selection: String?,
                                              val selectionArgs: Array<String>,
                                              val function: (cursor: Cursor) -> Any) :
            (ContentProviderClient?) -> Unit {
        override fun invoke(provider: ContentProviderClient?) {
            // A null provider or a null cursor skips the callback entirely; use closes the cursor
            // after the last row.
            provider?.query(uri, projection, selection, selectionArgs,
                    null)?.use {
                if (it.moveToFirst()) {
                    do {
                        // The callback's return value is ignored; callers collect what they need
                        // themselves, as TaskNameCollector does.
                        function(it)
                    } while (it.moveToNext())
                }
            }
        }
    }

    inner class InsertFunction(val uri: Uri,
                               val contentValues: ContentValues) :
            (ContentProviderClient?) -> Unit {
        override fun invoke(provider: ContentProviderClient?) {
            provider?.insert(uri, contentValues)
        }
    }

    inner class TaskNameCollector(private val databaseTable: JobResultsTasksTable<*>,
                                  private val names: ArrayList<String>) : (Cursor) -> Unit {
        override fun invoke(cursor: Cursor) {
            // Appends to the list owned by queryTaskNames, which returns that same list.
            names.add(databaseTable.getTaskName(cursor))
        }
    }
}
