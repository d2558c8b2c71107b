package app.storage.choice;

import android.database.Cursor;

import app.storage.entity.AppChoice;

import g1.t_2;
import g1.v_2;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Only the insert and clear statements are kept; the delete adapter is constructed but not stored.
 */
public final class ChoiceDaoImpl implements ChoiceDao {

    public final t_2 database;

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
        // limit 1 returns at most one match, so duplicate names cannot reach the caller.
        v_2 query = v_2.q(1, "SELECT * FROM app_choice WHERE name= ? limit 1");
        if (name == null) {
            query.O(1);
        } else {
            query.j(1, name);
        }
        database.b();
        AppChoice choice = null;
        String choiceName = null;
        Cursor cursor = i1.b_2.a(database, query);
        try {
            int nameIndex = i1.a_2.a(cursor, "name");
            int positionIndex = i1.a_2.a(cursor, "position");
            if (cursor.moveToFirst()) {
                // A NULL name column yields an AppChoice with a null name, not a skipped row.
                if (!cursor.isNull(nameIndex)) {
                    choiceName = cursor.getString(nameIndex);
                }
                int position = cursor.getInt(positionIndex);
                choice = new AppChoice(choiceName, position);
            }
            // The cursor and query are released on both the normal and the exception path, so the
            // query object is never leaked.
            cursor.close();
            query.C();
            return choice;
        } catch (Throwable th) {
            cursor.close();
            query.C();
            throw th;
        }
    }

    @Override
    public final long insert(AppChoice choice) {
        // The insert runs inside a transaction; m marks it successful and j ends it, so an
        // exception skips m and the insert is discarded.
        database.b();
        database.c();
        try {
            long rowId;
            k1.f_2 statement = insertAdapter.a();
            try {
                insertAdapter.e(statement, choice);
                rowId = statement.f0();
            } finally {
                // The statement is returned to the adapter even when binding or execution throws.
                insertAdapter.d(statement);
            }
            database.m();
            return rowId;
        } finally {
            database.j();
        }
    }

    @Override
    public final void deleteAll() {
        database.b();
        k1.f_2 statement = clearQuery.a();
        // The statement is acquired before the transaction begins, and is released after the
        // transaction ends on both paths.
        database.c();
        try {
            statement.k();
            database.m();
            database.j();
            clearQuery.d(statement);
        } catch (Throwable th) {
            database.j();
            clearQuery.d(statement);
            throw th;
        }
    }
}
