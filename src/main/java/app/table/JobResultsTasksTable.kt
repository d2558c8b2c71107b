package app.table

import android.content.ContentValues
import android.database.Cursor

/**
 * A table of job results: its name, the SQL that creates it, and how its rows map to items.
 */
abstract class JobResultsTasksTable<T> {
    abstract fun tableName(): String

    abstract fun createTableSql(): String

    abstract fun fromCursor(cursor: Cursor): T

    abstract fun toContentValues(item: T): ContentValues
}
