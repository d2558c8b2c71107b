/*
 * Reads and writes rows of the speed_test table as SpeedTestResult objects through a Room
 * database. Writes go through adapter objects built in the constructor: each write acquires the
 * adapter's compiled statement, binds values, runs it inside a transaction and releases the
 * statement in a finally block. Reads build a RoomSQLiteQuery and run it through DBUtil.query.
 * They then either read a single long from column 0 or copy every column of a row onto a new
 * SpeedTestResult. Each read closes its cursor and releases its query in a finally block, so an
 * exception while mapping still frees both.
 */
package app.storage.choice;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.SpeedTestResult;

/**
 * Every method calls assertNotMainThread() before it touches the database, so callers must run all
 * of these from a background thread.
 */
public final class SpeedTestDaoImpl implements SpeedTestDao {
    /**
     * Shared by every method and passed to all four adapters, so the adapters' statements run on
     * the same database whose transactions the methods begin and end.
     */
    public final RoomDatabase database;
    /**
     * Supplies, binds and takes back the compiled statement that insert() runs.
     */
    public final SpeedTestInsertAdapter inserter;
    /**
     * Supplies, binds and takes back the compiled statement that delete() runs.
     */
    public final SpeedTestDeleteAdapter deleter;
    /**
     * Shared by updateName and updateName2, which bind and run the same two-parameter statement.
     */
    public final SpeedTestNameUpdate nameUpdater;
    public final SpeedTestPerformanceUpdate updater;

    /**
     * Builds each adapter from the same instance stored in the database field, so every statement
     * belongs to that one database.
     */
    public SpeedTestDaoImpl(SpeedTestDatabase database) {
        this.database = database;
        this.inserter = new SpeedTestInsertAdapter(database);
        this.deleter = new SpeedTestDeleteAdapter(database);
        this.nameUpdater = new SpeedTestNameUpdate(database);
        this.updater = new SpeedTestPerformanceUpdate(database);
    }

    /**
     * Returns the value from executeInsert(), which SQLite gives as the new row's id, or -1 when
     * no row was inserted.
     */
    @Override
    public final long insert(SpeedTestResult speedTest) {
        // assertNotMainThrearelease() is called before each operation here, so it must stay the first call on the database
        // in every method.
        database.assertNotMainThread();
        // Opens the transaction. The finally block below always ends it, and only setTransactionSuccessful() marks it
        // successful, so an exception during binding or execution rolls the insert back.
        database.beginTransaction();
        long result;
        try {
            // Acquires the adapter's compiled statement. The inner finally hands it back through
            // release() even when binding or executing throws.
            final SupportSQLiteStatement statement = inserter.acquire();
            try {
                inserter.bind(statement, speedTest);
                // Runs the insert and keeps the value from executeInsert(), which is returned to the caller
                // unchanged.
                result = statement.executeInsert();
            } finally {
                inserter.release(statement);
            }
            // Must come after the statement has run and before endTransaction(). Reordering it would commit a
            // half-finished write or skip the commit.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Removes the row or rows that the delete adapter's statement matches for speedTest. It
     * returns how many were removed, and if binding or execution throws, the transaction rolls
     * back.
     */
    @Override
    public final int delete(SpeedTestResult speedTest) {
        // Declared before the transaction so it can still be returned after the finally block has
        // ended the transaction.
        int result = 0;
        database.assertNotMainThread();
        // Same transaction shape as insert(): the commit is marked only after the statement runs,
        // and endTransaction() always runs.
        database.beginTransaction();
        try {
            final SupportSQLiteStatement statement = deleter.acquire();
            try {
                // Only the adapter's bind() reads speedTest; this method uses none of its fields
                // itself.
                deleter.bind(statement, speedTest);
                // Adds executeUpdateDelete() to result so the method returns the count it reports. The count stays 0
                // if nothing matched.
                result += statement.executeUpdateDelete();
            } finally {
                deleter.release(statement);
            }
            // Reached only if executeUpdateDelete() returned, so a delete that threw is never
            // committed.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Returns a row count rather than an id value: the number of rows whose connection_type is 0,
     * or 0 when there are none.
     */
    @Override
    public final long getMaxId() {
        final String sql = "SELECT count(*) FROM speed_test WHERE connection_type=0";
        // Zero bind arguments because the SQL has no placeholders; the query object is handed back
        // with release() in the finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        // The false argument tells DBUtil.query not to copy the cursor, and null passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            long _result = 0;
            // count(*) without GROUP BY always yields exactly one row, so this branch is taken;
            // the 0 default only covers a cursor that has no rows at all.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            // Closes the cursor before releasing the query with release(), on every path, including when
            // reading throws.
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Counts distinct location cells. Latitude and longitude are each multiplied by 50 and cast to
     * integer, rows are grouped by that pair, and the groups are counted. Example: latitudes
     * 12.345 and 12.35 become 617.25 and 617.5, both truncate to 617, so two tests there with the
     * same longitude cell count once.
     */
    @Override
    public final long getLastId() {
        // GROUP BY 1,2 refers to the two computed columns by their position in the inner select
        // list.
        final String sql = "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            long _result = 0;
            // The outer count(*) returns one row; with an empty table the inner query has no
            // groups and the count is 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Total number of rows in speed_test; an empty table gives 0.
     */
    @Override
    public final long getCount() {
        final String sql = "SELECT count(*) FROM speed_test";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            long _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Returns the time column of the first row SQLite produces for this query, which has no ORDER
     * BY. An empty table gives 0, which cannot be told apart from a stored time of 0.
     */
    @Override
    public final long getFirstTestTime() {
        final String sql = "SELECT time FROM speed_test LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            long _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Looks up one row by id and copies it into a new SpeedTestResult, or returns null when no row
     * has that id. With a single bound value, IN (?) matches the same rows as id = ?.
     */
    @Override
    public final SpeedTestResult getById(long id) {
        // The single placeholder is bound at index 1. RoomSQLiteQuery.q is given the bind count 1 to match it.
        final String sql = "SELECT * FROM speed_test WHERE id IN (?)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, id);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            // Every column index is resolved by name before reading. getColumnIndexOrThrow throws
            // if the result lacks any of these 18 columns, so the table must contain all of them.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // Only the first row is read, so if several rows matched, the rest would be ignored.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                // Text columns are checked with isNull() first so that SQL NULL becomes a Java
                // null. Numeric columns are read directly with getLong, getInt or getDouble and
                // have no null check.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                // No row has that id, so the caller receives null instead of an empty object and
                // must check before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Returns every row whose time is strictly greater than minTime, highest id first. When
     * nothing matches, the result is an empty list rather than null.
     */
    @Override
    public final ArrayList<SpeedTestResult> getResultsByTime(long minTime) {
        // The > comparison excludes rows whose time equals minTime exactly. Example: minTime 1000
        // keeps a row with time 1001 and drops one with time 1000.
        final String sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, minTime);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            // Sized up front to the cursor's row count so that adding each mapped row does not
            // make the list grow.
            final ArrayList<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext() visits each row once and
            // skips the loop entirely on an empty cursor.
            while(_cursor.moveToNext()) {
                final SpeedTestResult _item;
                // A fresh object for each row, so list entries never share field values.
                _item = new SpeedTestResult();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _item.networkNameSim = null;
                } else {
                    _item.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _item.networkName = null;
                } else {
                    _item.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _item.latency = _cursor.getLong(_cursorIndexOfLatency);
                _item.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _item.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _item.publicIp = null;
                } else {
                    _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _item.internalIp = null;
                } else {
                    _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _item.ssid = null;
                } else {
                    _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _item.appPerformance = null;
                } else {
                    _item.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _item.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _item.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
                // Rows are appended in cursor order, so the list keeps the descending id order
                // from the SQL.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Relies on SQLite's rule that, with a single max() aggregate, the bare columns selected by *
     * come from the row holding the maximum. This returns the row with the largest download_speed
     * + upload_speed, and a tie yields one of the tied rows. Example: rows with speeds (100, 20)
     * and (90, 40) sum to 120 and 130, so the second row is returned.
     */
    @Override
    public final SpeedTestResult getBestSpeedTest() {
        // The extra max(...) column in the result is never read; columns are looked up by name, so
        // its position does not matter.
        final String sql = "SELECT *, max(download_speed + upload_speed) FROM speed_test";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // An aggregate without GROUP BY yields one row even for an empty table, with NULL in
            // every column.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Same mapping as getBestSpeedTest, but min() makes the bare columns come from the row with
     * the smallest download_speed + upload_speed. Example: sums of 120 and 130 select the row
     * summing to 120.
     */
    @Override
    public final SpeedTestResult getWorstSpeedTest() {
        // The min(...) column added to the result is ignored because every field is read by column
        // name.
        final String sql = "SELECT *, min(download_speed + upload_speed) FROM speed_test";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * The subquery finds the largest id and the outer query fetches that row. With an empty table,
     * max(id) is NULL, id = NULL matches nothing, and the method returns null.
     */
    @Override
    public final SpeedTestResult getLatestTest() {
        final String sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
            final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
            final SpeedTestResult _result;
            // The subquery yields a single id, so at most one row comes back and only that one is
            // mapped.
            if(_cursor.moveToFirst()) {
                _result = new SpeedTestResult();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                _result.time = _cursor.getLong(_cursorIndexOfTime);
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
                    _result.networkNameSim = null;
                } else {
                    _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                }
                if (_cursor.isNull(_cursorIndexOfNetworkName)) {
                    _result.networkName = null;
                } else {
                    _result.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                }
                _result.latency = _cursor.getLong(_cursorIndexOfLatency);
                _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                if (_cursor.isNull(_cursorIndexOfPublicIp)) {
                    _result.publicIp = null;
                } else {
                    _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                }
                if (_cursor.isNull(_cursorIndexOfInternalIp)) {
                    _result.internalIp = null;
                } else {
                    _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                }
                if (_cursor.isNull(_cursorIndexOfSsid)) {
                    _result.ssid = null;
                } else {
                    _result.ssid = _cursor.getString(_cursorIndexOfSsid);
                }
                if (_cursor.isNull(_cursorIndexOfAppPerformance)) {
                    _result.appPerformance = null;
                } else {
                    _result.appPerformance = _cursor.getString(_cursorIndexOfAppPerformance);
                }
                _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
                _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * Binds through the name-update adapter. Parameter 1 is the name, and parameter 2 is the id.
     */
    @Override
    public final void updateName(String name, long id) {
        // Statement binding happens before beginTransaction(), so only execution runs inside the transaction.
        database.assertNotMainThread();
        // The statement is acquired and bound before the transaction starts, and it is released in
        // the finally block after endTransaction().
        final SupportSQLiteStatement statement = nameUpdater.acquire();
        // A null name is bound as SQL NULL through bindNull(1), because endTransaction() is only given non-null
        // strings.
        if(name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        statement.bindLong(2, id);
        database.beginTransaction();
        try {
            // The affected-row count is discarded here; updateName2 runs the same statement and
            // returns that count.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released only after endTransaction(), so the statement is held until the transaction
            // has closed.
            nameUpdater.release(statement);
        }
    }

    /**
     * Binds chosenName at parameter 1 and id at parameter 2 of the name-update adapter's
     * statement, then returns the affected-row count from executeUpdateDelete().
     */
    @Override
    public final int updateName2(String chosenName, long id) {
        database.assertNotMainThread();
        // Uses the same adapter and parameter order as updateName, so a change to the adapter's
        // SQL affects both methods.
        final SupportSQLiteStatement statement = nameUpdater.acquire();
        if(chosenName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chosenName);
        }
        statement.bindLong(2, id);
        database.beginTransaction();
        // Starts at 0, so a call whose id matches no row returns 0.
        int _result = 0;
        try {
            _result += statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            nameUpdater.release(statement);
        }
        return _result;
    }
}
