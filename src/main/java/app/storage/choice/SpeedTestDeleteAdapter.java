/*
 * Room adapter that deletes one speed_test row by id. bind puts SpeedTestResult.id into the only
 * placeholder, so the rest of the object is ignored.
 */
package app.storage.choice;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import results.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class SpeedTestDeleteAdapter extends EntityDeletionOrUpdateAdapter<SpeedTestResult> {
    public SpeedTestDeleteAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `speed_test` WHERE `id` = ?";
    }

    public final void bind(SupportSQLiteStatement statement, SpeedTestResult object) {
        statement.bindLong(1, ((SpeedTestResult) object).id);
    }
}
