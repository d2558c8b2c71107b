/*
 * Implements ChoiceDao over the app_choice table with Room's low-level helpers. Inserts go through
 * ChoiceInsertAdapter inside a transaction. deleteAll runs the shared ChoiceClearQuery statement
 * inside a transaction. findByName runs a pooled RoomSQLiteQuery and maps the first row to an
 * AppChoice. Every method asserts it is off the main thread and releases its statement or query on
 * both success and failure.
 */
package app.storage.choice;

import android.database.Cursor;

import app.storage.entity.AppChoice;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class ChoiceDaoImpl implements ChoiceDao {

    public final RoomDatabase database;

    public final ChoiceInsertAdapter insertAdapter;

    public final ChoiceClearQuery clearQuery;

    public ChoiceDaoImpl(SpeedTestDatabase database) {
        this.database = database;
        this.insertAdapter = new ChoiceInsertAdapter(database);
        new ChoiceDeleteAdapter(database);
        this.clearQuery = new ChoiceClearQuery(database);
    }

    @Override
    public final AppChoice findByName(String name) {
        // acquire takes a pooled query with one bind slot; both paths below release it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        // A null name binds SQL NULL, and name = NULL matches no row, so the result is null.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        database.assertNotMainThread();
        AppChoice choice = null;
        String choiceName = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Indexes are looked up by column name so SELECT * order doesn't matter; a missing
            // column throws.
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            if (cursor.moveToFirst()) {
                // A NULL name column leaves choiceName null while position is still read.
                if (!cursor.isNull(nameIndex)) {
                    choiceName = cursor.getString(nameIndex);
                }
                int position = cursor.getInt(positionIndex);
                choice = new AppChoice(choiceName, position);
            }
            cursor.close();
            query.release();
            return choice;
        } catch (Throwable th) {
            cursor.close();
            query.release();
            throw th;
        }
    }

    @Override
    public final long insert(AppChoice choice) {
        // The insert runs inside a transaction; setTransactionSuccessful marks it successful and endTransaction ends it, so an
        // exception skips setTransactionSuccessful and the insert is discarded.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            long rowId;
            SupportSQLiteStatement statement = insertAdapter.acquire();
            try {
                insertAdapter.bind(statement, choice);
                rowId = statement.executeInsert();
            } finally {
                insertAdapter.release(statement);
            }
            database.setTransactionSuccessful();
            return rowId;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        database.assertNotMainThread();
        // The statement is acquired before the transaction and released after it ends on both
        // paths, returning it to ChoiceClearQuery for reuse.
        SupportSQLiteStatement statement = clearQuery.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            database.endTransaction();
            clearQuery.release(statement);
        } catch (Throwable th) {
            database.endTransaction();
            clearQuery.release(statement);
            throw th;
        }
    }
}
