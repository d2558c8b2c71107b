/*
 * Watches the SDK's on-disk data size and offers generic SQLite helpers.
 * checkIsFileSizeLimitReached adds the archive zip size to the database file size and compares the
 * total with a soft and a hard limit held in static fields. The first soft crossing is broadcast
 * once, guarded by prewarnedOfFileSize. A hard crossing marks a pending export and is broadcast on
 * every call. setFileSizeLimits clamps the hard limit first and then the soft limit, so the soft
 * limit stays at least the default gap below the hard one. The query helpers put the table name
 * straight into the SQL text, and cursors they return stay open for the caller to close.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;



import java.util.ArrayList;
import java.util.Iterator;

class TUDBUtilityFunctions {
    private static final String TAG = "TUDBUtilityFunctions";
    private static final long minSoftFileLimitation = T_StaticDefaultValues.softFileLimit;
    private static final long minHardFileLimitation = T_StaticDefaultValues.hardFileLimit;
    /**
     * The gap between the default hard and soft limits, which the soft limit must keep below the
     * hard limit.
     */
    private static final long minDiffFileLimitation = minHardFileLimitation - minSoftFileLimitation;
    private static final long maxHardFileLimitation = TUNumbers.ONE_MIB * 64L;
    /**
     * Keeps that same gap under the 64 MiB hard maximum: with a gap of D, the soft maximum is 64
     * MiB minus D.
     */
    private static final long maxSoftFileLimitation = maxHardFileLimitation - minDiffFileLimitation;
    /**
     * Becomes true once the soft-limit broadcast is sent and is only cleared through
     * setPrewarnedOfFileSize, so the soft warning fires at most once between resets.
     */
    private static boolean prewarnedOfFileSize = false;
    // current limits, clamped by the setters below
    private static long softFileLimitation = minSoftFileLimitation;
    private static long hardFileLimitation = minHardFileLimitation;

    /**
     * The boolean extra is false for a soft-limit warning and true for a hard-limit hit.
     */
    private static void broadcastFileLimitReached(Context context, boolean hardLimitReached) {
        Intent intent = new Intent();
        intent.setAction(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action());
        intent.putExtra(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra(), hardLimitReached);
        TUBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns true only when the archive plus database size reaches the hard limit. For example,
     * with soft 8 and hard 10, a total of 9 broadcasts the soft warning if it has not been sent
     * yet and returns false, while a total of 10 returns true.
     */
    public static boolean checkIsFileSizeLimitReached(Context context, String str) {
        long archiveZipFileSize = TUUtilityFunctions.getArchiveZipFileSize(context);
        long returnFileSize = archiveZipFileSize + returnFileSize(context, str);
        if (returnFileSize < getHardFileSizeLimitation()) {
            long softFileSizeLimitation = getSoftFileSizeLimitation();
            if (returnFileSize >= softFileSizeLimitation && !hasBeenPrewarnedOfFileSize()) {
                broadcastFileLimitReached(context, false);
                setPrewarnedOfFileSize(true);
            }
            return false;
        }
        // Marks a pending export through the global context rather than the context passed in.
        TNAT_INTERNAL_Preference.setPendingExportFlagPreference(TNAT_INTERNAL_Globals.getContext(), true);
        broadcastFileLimitReached(context, true);
        return true;
    }

    /**
     * Empties every user table rather than dropping it, and deleting sqlite_sequence rows resets
     * AUTOINCREMENT counters. The deletes go through TNAT_DB_Helper, not through the passed
     * database, which is only used to list the tables.
     */
    public static void clearDatabase(SQLiteDatabase database, boolean resetSequence) {
        Cursor rawQuery = null;
        try {
            if (resetSequence) {
                TNAT_DB_Helper.performSynchronizedDBOperation(null, "sqlite_sequence", TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.DELETE, null, null);
            }
            rawQuery = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            ArrayList<String> arrayList = new ArrayList<>();
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    String string = rawQuery.getString(0);
                    // android_metadata and sqlite_sequence are SQLite or Android bookkeeping
                    // tables and are skipped.
                    if (!string.equals("android_metadata") && !string.equals("sqlite_sequence")) {
                        arrayList.add(string);
                    }
                    rawQuery.moveToNext();
                }
            }
            // Closed before the deletes run. The second close in finally does nothing because
            // closeCursor checks isClosed.
            closeCursor(rawQuery);
            if (arrayList.size() > 0) {
                Iterator<String> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    TNAT_DB_Helper.performSynchronizedDBOperation(null, iterator.next(), TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.DELETE, null, null);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Clear DB failed: " + e.getMessage(), e);
        } finally {
            closeCursor(rawQuery);
            // The passed database is closed even on success, so callers must not use it
            // afterwards.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Null-tolerant, and closing failures are logged and swallowed, so it can sit in finally
     * blocks.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Exception during cursor closure.", e);
        }
    }

    public static Cursor getAllData(SQLiteDatabase database, String str) {
        // The table name is inserted unquoted, so str must be a plain table name.
        String query = "SELECT " + str + ".* FROM " + str + " ORDER BY _id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
        } catch (SQLException e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Get all data from table failed:1 ").append(e.getMessage()).toString(), e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Get all data from table failed:2 ").append(e.getMessage()).toString(), e);
        }
        // Null when the query fails, otherwise an open cursor the caller must close.
        return cursor;
    }

    public static Cursor getCursorBasedOnIdRange(SQLiteDatabase database, String str, int startId, int endId) {
        // BETWEEN is inclusive: startId 5 and endId 8 returns rows with _id 5, 6, 7 and 8.
        String query = "SELECT " + str + ".* FROM " + str + " WHERE _id BETWEEN " + startId + " AND " + endId + "  ORDER BY _id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
        } catch (SQLException e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Get cursor for table " + str + " failed: " + e.getMessage(), e);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, new StringBuilder().append("Get cursor for table ").append(str).append(" failed: ").append(e.getMessage()).toString(), e);
        }
        return cursor;
    }

    public static int getLastRecordPkey(SQLiteDatabase database, String str) {
        String concatWith = "SELECT MAX(_id) FROM " + str;
        Cursor cursor = null;
        // Stays -1 when the query throws or returns no row.
        int lastId = -1;
        try {
            cursor = database.rawQuery(concatWith, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    lastId = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get Last Record from table failed: " + str + " msg:" + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }
        return lastId;
    }

    public static int getTotalCount(SQLiteDatabase database, String str) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + str, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get Total count from table " + str + " failed: " + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }
        // Stays 0 when the query fails, which isDbEmpty then reads as an empty table.
        return count;
    }

    /**
     * Returns the highest _id, not a row count: ids 1, 2 and 5 give 5, while COUNT(*) would give
     * 3. A null cursor or any failure gives -1.
     */
    public static int getTotalCountBasedOnId(SQLiteDatabase database, String str) {
        String concatWith = "SELECT MAX(_id) FROM " + str;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(concatWith, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Get Total count based on ID from table " + str + " failed: ", e);
        } finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /**
     * ConnectionEnd, ExportStart and OnStop always get room, and because of short-circuiting they
     * skip the size check and its broadcasts. Any other trigger runs the check with its side
     * effects.
     */
    public static boolean hasFileSizeRoomToInsertQoS(TNAT_SDK_TEST_TRIGGER_ENUM trigger, Context context, String str) {
        return trigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd || trigger == TNAT_SDK_TEST_TRIGGER_ENUM.ExportStart || trigger == TNAT_SDK_TEST_TRIGGER_ENUM.OnStop || !checkIsFileSizeLimitReached(context, str);
    }

    /**
     * Returns -2 for a null cursor or fewer than 3 tables (system tables included), 0 if any user
     * table has rows, 1 if every user table is empty, and -1 when there is no user table or on an
     * exception.
     */
    public static int isDbEmpty(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            // The count includes android_metadata and sqlite_sequence, because filtering happens
            // after this check.
            if (cursor == null || cursor.getCount() < 3) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "DB contains: less than 3 tables but should have 7 tables.", null);
                closeCursor(cursor);
                return -2;
            }
            ArrayList<String> tableNames = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(0);
                    if (!string.equals("android_metadata") && !string.equals("sqlite_sequence")) {
                        tableNames.add(string);
                    }
                    cursor.moveToNext();
                }
            }
            closeCursor(cursor);
            if (tableNames.size() > 0) {
                Iterator<String> iterator = tableNames.iterator();
                while (iterator.hasNext()) {
                    if (getTotalCount(database, iterator.next()) > 0) {
                        return 0;
                    }
                }
                return 1;
            }
            return -1;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Is DB Empty query failed: " + e.getMessage(), e);
            return -1;
        } finally {
            closeCursor(cursor);
        }
    }

    public static long returnFileSize(Context context, String str) {
        // File.length gives 0 for a database file that does not exist yet.
        return context.getDatabasePath(str).length();
    }

    /**
     * The hard limit is set first because the soft clamp reads hardFileLimitation.
     */
    public static void setFileSizeLimits(long softLimit, long hardLimit) {
        setHardFileSizeLimitation(hardLimit);
        setSoftFileSizeLimitation(softLimit);
    }

    /**
     * The field takes the raw value before clamping, so the log messages report the requested
     * value. A value below the minimum is raised to it, and one above 64 MiB is lowered to 64 MiB.
     */
    private static void setHardFileSizeLimitation(long limit) {
        hardFileLimitation = limit;
        long minimum = minHardFileLimitation;
        if (limit < minimum) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Hard limit ").append(TUDBUtilityFunctions.hardFileLimitation)
                    .append(" less than minimum ").append(minimum).toString(), null);
            hardFileLimitation = minimum;
        } else {
            long maximum = maxHardFileLimitation;
            if (limit > maximum) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Hard limit ").append(TUDBUtilityFunctions.hardFileLimitation)
                        .append(" greater than maximum ").append(maximum).toString(), null);
                hardFileLimitation = maximum;
            }
        }
    }

    /**
     * A value below the minimum is raised to it, and the upper check is then skipped.
     */
    private static void setSoftFileSizeLimitation(long limit) {
        softFileLimitation = limit;
        long minimum = minSoftFileLimitation;
        if (limit < minimum) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Soft limit ").append(TUDBUtilityFunctions.softFileLimitation)
                    .append(" less than minimum ").append(minimum).toString(), null);
            softFileLimitation = minimum;
            return;
        }
        // The upper bound is the smaller of the soft maximum and the hard limit minus the gap. If
        // the gap were 2 MiB and the hard limit 20 MiB, a requested 19 MiB would become 18 MiB.
        long min = Math.min(maxSoftFileLimitation, hardFileLimitation - minDiffFileLimitation);
        if (softFileLimitation > min) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, new StringBuilder("Soft limit ").append(TUDBUtilityFunctions.softFileLimitation)
                    .append(" greater than maximum ").append(min).toString(), null);
            softFileLimitation = min;
        }
    }

    public TUDBUtilityFunctions() {}

    public static long getHardFileSizeLimitation() {
        return hardFileLimitation;
    }

    public static long getSoftFileSizeLimitation() {
        return softFileLimitation;
    }

    private static boolean hasBeenPrewarnedOfFileSize() {
        return prewarnedOfFileSize;
    }

    public static void setPrewarnedOfFileSize(boolean prewarned) {
        prewarnedOfFileSize = prewarned;
    }
}
