/*
 * Room adapter that writes an AppChoice into app_choice with INSERT OR REPLACE. Inserting a name
 * that already exists replaces that row's position instead of failing.
 */
package app.storage.choice;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.storage.entity.AppChoice;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class ChoiceInsertAdapter extends EntityInsertionAdapter<AppChoice> {
    public ChoiceInsertAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
    }

    public final void bind(SupportSQLiteStatement statement, AppChoice object) {
        AppChoice choice = (AppChoice) object;
        String name = choice.name;
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        // position is always bound as a number; only name may become NULL.
        statement.bindLong(2, choice.position);
    }
}
