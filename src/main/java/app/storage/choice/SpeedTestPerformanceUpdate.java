/*
 * Reusable Room statement that overwrites app_performance on the speed_test row whose id is bound
 * at index 2, with the value at index 1.
 */
package app.storage.choice;

import androidx.room.SharedSQLiteStatement;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class SpeedTestPerformanceUpdate extends SharedSQLiteStatement {
    public SpeedTestPerformanceUpdate(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "UPDATE speed_test SET app_performance= ? WHERE id= ?";
    }
}
