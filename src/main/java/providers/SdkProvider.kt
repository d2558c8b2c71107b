/*
 * Content provider over the engine's database. A URI's last path segment picks the table, which
 * must be one listed in tables, and each call goes straight to the writable SQLite database with
 * the caller's arguments as given. onCreate gives AppComponent the application before any call
 * reaches the database.
 */
package providers

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.device2.AppComponent
import app.table.JobResultsTable

/**
 * Serves the engine's database ([AppComponent.databaseHelper]) to [app.data.ContentProviderDataSource]:
 * each URI of [SdkProviderUris] names one of its tables; selections and their arguments are
 * passed on to SQLite as given.
 */
class SdkProvider : ContentProvider() {

    private val tables = listOf(JobResultsTable())

    override fun onCreate(): Boolean {
        AppComponent.setApplication(context!!.applicationContext as Application)
        return true
    }

    /**
     * If no listed table matches the segment, first throws NoSuchElementException, so an unknown
     * URI fails instead of reaching another table.
     */
    private fun tableName(uri: Uri): String = tables.first { it.tableName() == uri.lastPathSegment }.tableName()

    private val database get() = AppComponent.databaseHelper().writableDatabase

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        database.query(tableName(uri), projection, selection, selectionArgs, null, null, sortOrder)

    /**
     * The returned URI ends in the row id that insert gives, which is -1 when SQLite fails to
     * insert.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, database.insert(tableName(uri), null, values).toString())

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        database.update(tableName(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        database.delete(tableName(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null
}
