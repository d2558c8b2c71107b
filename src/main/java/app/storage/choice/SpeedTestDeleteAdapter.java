package app.storage.choice;

import app.storage.entity.SpeedTestRecord;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Deletes one speed-test row by id.
 */
public final class SpeedTestDeleteAdapter extends g1.d_2 {
    public SpeedTestDeleteAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase, 0);
    }

    @Override
    public final String c() {
        return "DELETE FROM `speed_test` WHERE `id` = ?";
    }

    public final void e(k1.f_2 statement, Object object) {
        // Only the id is bound; a record whose id matches no row deletes nothing.
        statement.s(1, ((SpeedTestRecord) object).id);
    }
}
