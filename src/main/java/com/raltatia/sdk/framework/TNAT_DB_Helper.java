package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database "TNData" (creating its tables) and runs writes one at a time.
 */
class TNAT_DB_Helper extends SQLiteOpenHelper {
    private static final String TAG = "TNAT_DB_Helper";
    /**
     * The lock is static, so writes through every helper instance and from every thread run one at
     * a time.
     */
    private static final Object LOCK = new Object();

    /** Write operations the helper runs. */
    enum TNAT_DB_OPERATIONS {
        INSERT,
        UPDATE,
        DELETE
    }

    public TNAT_DB_Helper(Context context) {
        // The version comes from the SDK configuration; raising it makes SQLiteOpenHelper call
        // onUpgrade on the next open.
        super(context, TNAT_DB_Tables.DATABASE_NAME, null, TNAT_SDK_SystemConfiguration.getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TNAT_DB_Tables.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade runs the same table creation as a fresh install; there are no separate
        // migration steps here.
        TNAT_DB_Tables.createTables(db);
    }

    /**
     * Runs one write on the SDK database under a lock; a null database means the global one.
     * Returns the row id (insert) or the rows affected, or -1 on failure.
     */
    public static long performSynchronizedDBOperation(SQLiteDatabase database, String table, String tag,
            ContentValues values, TNAT_DB_OPERATIONS operation, String whereClause, String[] whereArgs) {
        synchronized (LOCK) {
            SQLiteDatabase db = database != null ? database : TNAT_INTERNAL_Globals.getDbInstance();
            try {
                switch (operation) {
                    case INSERT:
                        return db.insert(table, null, values);
                    case UPDATE:
                        return db.update(table, values, whereClause, whereArgs);
                    // DELETE ends up here.
                    default:
                        return db.delete(table, whereClause, whereArgs);
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, tag + ": " + operation + " on " + table + " failed", e);
                // Failures are logged with the caller's tag and returned as -1, the same value
                // SQLiteDatabase.insert returns on error.
                return -1;
            }
        }
    }
}
