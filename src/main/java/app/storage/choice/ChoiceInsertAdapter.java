package app.storage.choice;

import app.storage.entity.AppChoice;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * INSERT OR REPLACE means a choice with an existing name overwrites the earlier row instead of
 * failing.
 */
public final class ChoiceInsertAdapter extends g1.d_2 {
    public ChoiceInsertAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase, 1);
    }

    @Override
    public final String c() {
        return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
    }

    public final void e(k1.f_2 statement, Object object) {
        AppChoice choice = (AppChoice) object;
        String name = choice.name;
        // A null name is bound as SQL NULL rather than passed to the string binder.
        if (name == null) {
            statement.O(1);
        } else {
            statement.j(1, name);
        }
        statement.s(2, choice.position);
    }
}
