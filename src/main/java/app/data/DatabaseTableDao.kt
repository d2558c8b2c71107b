/*
 * Implements the job-results data source on SQLite, reading through the helper's readable database
 * and writing through its writable one. Each query builds an AND-joined selection from parallel
 * column-name and value lists, binds the values as arguments and orders the rows by id. It then
 * turns each cursor row into an item through the table's fromCursor. Distinct queries instead hand
 * each row to a callback that collects one string column. Deletes build OR-joined placeholder
 * clauses over a single column, and inserts replace rows on conflict.
 */
package app.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.datasource.JobResultsDataSource
import app.device2.ServiceLocator
import app.table.JobResultsTasksTable

class DatabaseTableDao(serviceLocator: ServiceLocator) : JobResultsDataSource {

    /**
     * Fetched once from the service locator and shared by every call; each read and write asks it
     * for a database handle at the time of the call.
     */
    val databaseHelper: MapViewState = serviceLocator.databaseHelper()

    /**
     * Passing null for the columns selects every column of the table.
     */
    override fun <T> queryByColumns(databaseTable: JobResultsTasksTable<T>,
                                    columnNames: List<String>,
                                    columnValues: List<String>): ArrayList<T> {
        return query(databaseTable, null, columnNames, columnValues)
    }

    override fun <T> query(databaseTable: JobResultsTasksTable<T>,
                           columns: Array<String>?,
                           columnNames: List<String>,
                           columnValues: List<String>): ArrayList<T> {
        val returnItems = ArrayList<T>()
        // This is null when either list is empty, so the query then has no WHERE clause and
        // returns every row of the table.
        val selection = buildAndClause(columnNames, columnValues)
        // Values bind to the ? placeholders in order, so columnValues[i] must belong to
        // columnNames[i].
        val selectionArgs = columnValues.toTypedArray()
        // Rows are sorted by id ascending, and use closes the cursor even if fromCursor throws.
        databaseHelper.getReadableDatabase().let { db ->
            db.query(databaseTable.tableName(), columns, selection, selectionArgs, null, null,
                "id")?.use { c ->
                if (c.moveToFirst()) {
                    // If moveToFirst returned false, no rows matched and the list stays empty.
                    do {
                        returnItems.add(databaseTable.fromCursor(c))
                    } while (c.moveToNext())
                }
            }
        }
        return returnItems
    }

    /**
     * Walks the distinct values of one column and passes each cursor row to handleNext; results
     * are gathered inside the callback, as queryTaskNames and queryTaskIds do.
     */
    fun <T> queryDistinct(databaseTable: JobResultsTasksTable<T>,
                          columnName: String,
                          columnNames: List<String>,
                          columnValues: List<String>,
                          handleNext: (cursor: Cursor) -> Unit): ArrayList<T> {
        val returnItems = ArrayList<T>()
        // The DISTINCT keyword comes from the first query argument.
        val columns = arrayOf(columnName)
        val selection = buildAndClause(columnNames, columnValues)
        val selectionArgs = columnValues.toTypedArray()
        databaseHelper.getReadableDatabase().let { db ->
            db.query(true, databaseTable.tableName(), columns, selection, selectionArgs, null, null,
                "id", null)?.use { c ->
                if (c.moveToFirst()) {
                    do {
                        handleNext(c)
                    } while (c.moveToNext())
                }
            }
        }
        return returnItems
    }

    /**
     * With no filter lists, buildAndClause yields null, so every distinct task_name in the table
     * is collected, ordered by id.
     */
    override fun queryTaskNames(databaseTable: JobResultsTasksTable<*>): ArrayList<String> {
        val returnItems = ArrayList<String>()
        queryDistinct(databaseTable, "task_name", emptyList(), emptyList()) { cursor: Cursor ->
            returnItems.add(cursor.getString(cursor.getColumnIndex("task_name")))
        }
        return returnItems
    }

    /**
     * selection holds column names and selectionArgs their values, matched by position; for
     * example, ["task_name"] with ["ping"] gives "task_name = ?" bound to "ping".
     */
    override fun queryTaskIds(databaseTable: JobResultsTasksTable<*>,
                              selection: List<String>,
                              selectionArgs: List<String>): ArrayList<String> {
        val returnItems = ArrayList<String>()
        queryDistinct(databaseTable, "task_id", selection, selectionArgs) { cursor: Cursor ->
            returnItems.add(cursor.getString(cursor.getColumnIndex("task_id")))
        }
        return returnItems
    }

    /**
     * Returns the first row whose id matches, or null when none does; returning from inside use
     * still closes the cursor.
     */
    override fun <T> getById(databaseTable: JobResultsTasksTable<T>, id: Long): T? {
        val whereClause = "id=?"
        databaseHelper.getReadableDatabase().let { db ->
            db.query(databaseTable.tableName(), null, whereClause, arrayOf(id.toString()), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    return databaseTable.fromCursor(c)
                }
            }
        }
        return null
    }

    override fun insert(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues) {
        val db = this.writableDb()
        // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and writes the
        // new values in its place, so the insert doesn't fail.
        db.insertWithOnConflict(databaseTable.tableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns the number of changed rows, widened to Long; 0 means no row had that id.
     */
    override fun updateById(databaseTable: JobResultsTasksTable<*>, contentValues: ContentValues, id: Long): Long {
        val whereClause = "id=?"
        val db = this.writableDb()
        return db.update(databaseTable.tableName(), contentValues, whereClause, arrayOf(id.toString())).toLong()
    }

    /**
     * A null where clause and null args remove every row, and the count of removed rows is
     * returned.
     */
    override fun deleteAll(databaseTable: JobResultsTasksTable<*>): Int {
        val db = this.writableDb()
        val deletedRowsCount = db.delete(databaseTable.tableName(), null, null)
        return deletedRowsCount
    }

    override fun deleteByColumn(databaseTable: JobResultsTasksTable<*>,
                                columnName: String,
                                columnValues: List<String>): Int {
        // An empty where clause would delete every row of the table
        if (columnValues.isEmpty()) {
            return 0
        }
        val args = columnValues.toTypedArray()
        // For values ["a", "b"] and column task_id, this yields "task_id=? OR task_id=?" with a
        // and b bound in order.
        val whereClause = buildOrClause(args.size, columnName)
        val db = this.writableDb()
        val deletedRowsCount = db.delete(databaseTable.tableName(), whereClause, args)
        return deletedRowsCount
    }

    override fun deleteByIds(databaseTable: JobResultsTasksTable<*>,
                             ids: List<Long>): Int {
        // An empty id list returns 0 without touching the database, so a delete with no where
        // clause is never issued from here.
        if (ids.isNotEmpty()) {
            val args = ids.map { id -> id.toString() }.toTypedArray()
            val whereClause = buildOrClause(args.size, "id")
            val db = this.writableDb()
            val deletedRowsCount = db.delete(databaseTable.tableName(), whereClause, args)
            return deletedRowsCount
        }
        return 0
    }

    override fun trimOlderThan(databaseTable: JobResultsTasksTable<*>, timeInMilliseconds: Long): Int {
        // Removes rows strictly older than the cutoff, so a row stamped exactly timeInMilliseconds
        // is kept.
        val whereClause = "time_in_millis<?"
        val db = this.writableDb()
        val trimmedRowsCount = db.delete(databaseTable.tableName(), whereClause,
            arrayOf(timeInMilliseconds.toString()))
        return trimmedRowsCount
    }

    /**
     * Emits one "name = ?" per column name, joined by AND; for example, ["a", "b"] gives "a = ?
     * AND b = ?". columnValues only decides whether a clause is built at all.
     */
    fun buildAndClause(columnNames: List<String>, columnValues: List<String>): String? {
        if (columnNames.isNotEmpty() && columnValues.isNotEmpty()) {
            val andClause = buildString {
                for ((index, columnName) in columnNames.withIndex()) {
                    append("$columnName = ?")
                    if (index < columnNames.size - 1) {
                        append(" AND ")
                    }
                }
            }
            return andClause
        }
        return null
    }

    fun writableDb(): SQLiteDatabase = databaseHelper.getWritableDatabase()

    companion object {
        // Builds "column=? OR column=? ..." with one placeholder per value
        fun buildOrClause(count: Int, columnName: String) = buildString {
            // For count 3 and column id, the loop yields "id=? OR id=? OR id=?"; a count of 0
            // yields an empty string.
            if (count == 1) {
                append("$columnName=?")
            } else {
                for (i in 0 until count) {
                    append("$columnName=?")
                    if (i < count - 1) {
                        append(" OR ")
                    }
                }
            }
        }
    }

}
