/*
 * Maps JobResultEntity items to and from rows of job_results. createTableSql gives the schema,
 * fromCursor reads one row by column name, and toContentValues writes an item back with the same
 * six columns.
 */
package app.table

import android.content.ContentValues
import android.database.Cursor
import entity.JobResultEntity

/**
 * The table the engine stores its job results in until they are sent.
 */
class JobResultsTable : JobResultsTasksTable<JobResultEntity>() {
    override fun tableName(): String = "job_results"

    /**
     * IF NOT EXISTS lets this run on every database open without failing once the table exists.
     */
    override fun createTableSql(): String =
        "CREATE TABLE IF NOT EXISTS job_results (id INTEGER PRIMARY KEY, task_id INTEGER NOT NULL, " +
            "task_name TEXT NOT NULL, job_type TEXT NOT NULL, time_in_millis INTEGER NOT NULL, json TEXT NOT NULL)"

    /**
     * getColumnIndexOrThrow throws when a column is absent, so the query behind the cursor must
     * select all six columns.
     */
    override fun fromCursor(cursor: Cursor): JobResultEntity = JobResultEntity(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getLong(cursor.getColumnIndexOrThrow("task_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("task_name")),
        cursor.getString(cursor.getColumnIndexOrThrow("job_type")),
        cursor.getLong(cursor.getColumnIndexOrThrow("time_in_millis")),
        cursor.getString(cursor.getColumnIndexOrThrow("json")),
    )

    /**
     * The keys must match the column names in createTableSql. The id is written too, so a stored
     * row keeps the entity's own id.
     */
    override fun toContentValues(item: JobResultEntity): ContentValues = ContentValues().apply {
        put("id", item.id)
        put("task_id", item.taskId)
        put("task_name", item.taskName)
        put("job_type", item.jobType)
        put("time_in_millis", item.timeInMillis)
        put("json", item.json)
    }
}
