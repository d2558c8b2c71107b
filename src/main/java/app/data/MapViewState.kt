/*
 * Wraps the engine's SQLite file: the helper is built with a fixed list of table definitions and
 * creates each of them when the file is first made.
 */
package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.table.JobResultsTasksTable

/**
 * The engine's SQLite database: creates the tables it is given.
 */
class MapViewState(
    context: Context,
    private val tables: List<JobResultsTasksTable<*>>,
) : SQLiteOpenHelper(context, "engine.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when the database file does not exist yet, and each table supplies its own
        // CREATE statement.
        tables.forEach { db.execSQL(it.createTableSql()) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
