/*
 * Reusable Room statement that deletes every app_choice row; ChoiceDaoImpl.deleteAll acquires,
 * executes and releases it.
 */
package app.storage.choice;

import androidx.room.SharedSQLiteStatement;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class ChoiceClearQuery extends SharedSQLiteStatement {
    public ChoiceClearQuery(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM app_choice";
    }
}
