package app.storage.choice;

import g1.y;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Replaces the app_performance value of one row; the value binds before the id.
 */
public final class SpeedTestPerformanceUpdate extends y {
    public SpeedTestPerformanceUpdate(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String c() {
        return "UPDATE speed_test SET app_performance= ? WHERE id= ?";
    }
}
