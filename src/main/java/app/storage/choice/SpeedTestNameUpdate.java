/*
 * Reusable Room statement that renames one speed_test row; the caller binds the name at index 1
 * and the id at index 2.
 */
package app.storage.choice;

import androidx.room.SharedSQLiteStatement;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class SpeedTestNameUpdate extends SharedSQLiteStatement {
    public SpeedTestNameUpdate(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "UPDATE speed_test SET name= ? WHERE id= ?";
    }
}
