package app.storage.choice;

import app.storage.entity.AppChoice;

/**
 * Data access for app_choice rows: insert, delete all, and lookup by name.
 */
public interface ChoiceDao {

    long insert(AppChoice choice);

    void deleteAll();

    AppChoice findByName(String name);
}
