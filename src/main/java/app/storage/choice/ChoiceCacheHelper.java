/*
 * Opens the app_choice_cache SQLite database at schema version 2 and creates its one table with
 * untyped KEY_NAME and KEY_ORDER columns. ChoiceMigration reads this table and then deletes the
 * database.
 */
package app.storage.choice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChoiceCacheHelper extends SQLiteOpenHelper {
    public ChoiceCacheHelper(Context context) {
        super(context, "app_choice_cache", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        String sql;
        sql = "create table app_choice_cache (KEY_NAME,KEY_ORDER)";
        database.execSQL(sql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
