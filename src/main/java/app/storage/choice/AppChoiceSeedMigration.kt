/*
 * Room callback that fills app_choice with three default rows, only when the database is first
 * created.
 */
package app.storage.choice

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class AppChoiceSeedMigration : RoomDatabase.Callback() {
    // Seeds the default app choices.
    override fun onCreate(db: SupportSQLiteDatabase) {
        val seedData = "INSERT INTO app_choice (name, position) VALUES ('Youtube','0'), ('Chrome','1'), ('Google Maps','2')"
        db.execSQL(seedData)
    }
}
