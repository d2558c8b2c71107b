package app.table

import android.content.ContentValues
import android.database.Cursor

/**
 * A table of job results: its name, the SQL that creates it, and how its rows map to items.
 */
abstract class JobResultsTasksTable<T> {
    /**
     * Must match the name used in createTableSql.
     */
    abstract fun tableName(): String

    abstract fun createTableSql(): String

    abstract fun fromCursor(cursor: Cursor): T

    abstract fun toContentValues(item: T): ContentValues

    /** Called after rows were deleted; a table that keeps its rows elsewhere too refreshes them here. */
    open fun notifyChanged() {
    }

    /**
     * Both helpers throw IllegalArgumentException when the cursor lacks the named column.
     */
    fun getTaskName(cursor: Cursor): String = cursor.getString(cursor.getColumnIndexOrThrow("task_name"))

    fun getLong(cursor: Cursor, columnName: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(columnName))
}
