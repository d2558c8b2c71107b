/*
 * Room migration from the separate cache database into app_choice. It first reads every KEY_NAME
 * sorted by KEY_ORDER and closes that database, then inserts each non-empty name with its
 * zero-based list index as position. The helper must open that cache database.
 */
package app.storage.choice;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Objects;

public final class ChoiceMigration extends Migration {

    public final Context context;

    public ChoiceCacheHelper helper;

    public ChoiceMigration(Context context, ChoiceCacheHelper helper) {
        // Room applies this only when upgrading between exactly these two schema versions.
        super(3037000, 3038000);
        this.context = context;
        this.helper = helper;
    }

    // Copies the saved order from the old cache database into app_choice, then drops the cache
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        Objects.toString(database);
        database.execSQL("CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL, 'position' INTEGER NOT NULL)");
        SQLiteOpenHelper helper = this.helper;
        ArrayList arraylist = new ArrayList();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from app_choice_cache " + "order by KEY_ORDER ", (String[]) null);

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                arraylist.add(cursor.getString(cursor.getColumnIndex("KEY_NAME")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        arraylist.toString();
        if (!arraylist.isEmpty()) {
            for (int i = 0; i < arraylist.size(); ++i) {
                String key = (String) arraylist.get(i);
                if (!TextUtils.isEmpty(key)) {
                    // Position is the index after sorting, so KEY_ORDER 5, 9, 12 become positions
                    // 0, 1, 2, and a skipped empty name leaves a gap. Single quotes are doubled
                    // for the SQL literal.
                    database.execSQL("INSERT INTO app_choice (name, position) VALUES ('" + key.replace("'", "''") + "','" + i + "')");
                }
            }
        }

        this.context.deleteDatabase("app_choice_cache");
    }
}
