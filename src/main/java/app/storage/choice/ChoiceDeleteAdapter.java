/*
 * Room adapter that deletes one app_choice row by name. bind fills the single placeholder from
 * AppChoice.name and binds NULL when the name is null, which matches no row under SQL equality.
 */
package app.storage.choice;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage.entity.AppChoice;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class ChoiceDeleteAdapter extends EntityDeletionOrUpdateAdapter<AppChoice> {
    public ChoiceDeleteAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `app_choice` WHERE `name` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, AppChoice choice) {
        if (choice.name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, choice.name);
        }
    }
}
