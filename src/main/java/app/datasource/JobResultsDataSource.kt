/*
 * Declares storage operations that each take the table to act on, so one implementation can serve
 * any JobResultsTasksTable.
 */
package app.datasource

import android.content.ContentValues
import app.table.JobResultsTasksTable

/**
 * Where job results are kept: rows of a [JobResultsTasksTable], queried by column values and
 * deleted by id, column or age.
 */
interface JobResultsDataSource {
    /**
     * Generic over the table's row type, so matching rows come back as that table's own objects.
     */
    fun <T> queryByColumns(databaseTable: JobResultsTasksTable<T>, columnNames: List<String>, columnValues: List<String>): ArrayList<T>

    fun <T> query(databaseTable: JobResultsTasksTable<T>, columns: Array<String>?, columnNames: List<String>, columnValues: List<String>): ArrayList<T>

    fun queryTaskNames(databaseTable: JobResultsTasksTable<*>): ArrayList<String>

    /**
     * Takes the selection and its arguments as two string lists rather than as one SQL string.
     */
    fun queryTaskIds(databaseTable: JobResultsTasksTable<*>, selection: List<String>, selectionArgs: List<String>): ArrayList<String>

    /**
     * May return null, so callers must handle a missing row.
     */
    fun <T> getById(databaseTable: JobResultsTasksTable<T>, id: Long): T?

    fun insert(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues)

    fun updateById(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues, id: Long): Long

    fun deleteAll(databaseTable: JobResultsTasksTable<*>): Int

    fun deleteByColumn(databaseTable: JobResultsTasksTable<*>, columnName: String, columnValues: List<String>): Int

    fun deleteByIds(databaseTable: JobResultsTasksTable<*>, ids: List<Long>): Int

    fun trimOlderThan(databaseTable: JobResultsTasksTable<*>, timeInMilliseconds: Long): Int
}
