package app.storage.choice;

import g1.y;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Removes every row from app_choice in one statement.
 */
public final class ChoiceClearQuery extends y {
    public ChoiceClearQuery(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String c() {
        return "DELETE FROM app_choice";
    }
}
