package app.storage.choice;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Deletes one choice by its name.
 */
public final class ChoiceDeleteAdapter extends g1.d_2 {
    public ChoiceDeleteAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase, 0);
    }

    @Override
    public final String c() {
        return "DELETE FROM `app_choice` WHERE `name` = ?";
    }
}
