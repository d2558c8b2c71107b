/*
 * Declares the app's Room database with its two DAOs and hands out one shared instance.
 * getInstance builds it lazily under a lock, registering each schema migration up to version
 * 3040000, a seeding callback and main-thread access. The concrete subclass SpeedTestDatabase_Impl
 * supplies the open helper, and the migrations must end at that helper's version and table layout.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.storage.choice.AppChoiceSeedMigration
import app.storage.choice.ChoiceCacheHelper
import app.storage.choice.ChoiceDao
import app.storage.choice.ChoiceMigration
import app.storage.choice.SpeedTestDao
import app.storage.choice.SpeedTestMigration

abstract class SpeedTestDatabase : RoomDatabase() {

    abstract fun speedTestDao(): SpeedTestDao
    abstract fun appChoiceDao(): ChoiceDao

    companion object {
        /**
         * Each SpeedTestMigration is built from one version number and registered below. Room
         * picks the migrations that chain the on-disk version to 3040000, and a gap in that chain
         * makes the open fail, since no destructive fallback is enabled.
         */
        private val migration3021000 = SpeedTestMigration(3021000)
        private val migration_3022000 = SpeedTestMigration(3022000)
        private val migration_3024000 = SpeedTestMigration(3024000)
        private val migration_3025000 = SpeedTestMigration(3025000)
        private val migration_3027000 = SpeedTestMigration(3027000)
        private val migration_3029000 = SpeedTestMigration(3029000)
        private val migration_3030000 = SpeedTestMigration(3030000)
        private val migration_3031000 = SpeedTestMigration(3031000)
        private val migration_3033000 = SpeedTestMigration(3033000)
        private val migration_3035000 = SpeedTestMigration(3035000)

        /**
         * Gives rows recorded before the column existed the value -1.
         */
        private val from_3038000_to_3039000 = object : Migration(3038000, 3039000) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1")
            }
        }
        private val from_3039000_to_3040000 = object : Migration(3039000, 3040000) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'download_size' INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE speed_test ADD COLUMN 'upload_size' INTEGER NOT NULL DEFAULT 0")
                // Backfills sizes from speeds only where the new column still holds its default 0.
                // For a download_speed of 800 the expression gives 800 * 10 / 8.0 * 1000 =
                // 1000000, and a speed of 0 leaves the size at 0.
                database.execSQL("UPDATE speed_test SET download_size = download_speed * 10 / 8.0 * 1000 WHERE download_size = 0")
                database.execSQL("UPDATE speed_test SET upload_size = upload_speed * 10 / 8.0 * 1000 WHERE upload_size = 0")
            }
        }

        /**
         * Read and written only inside synchronized(LOCK), which keeps the single instance visible
         * across threads.
         */
        private var INSTANCE: SpeedTestDatabase? = null
        private val LOCK = Any()

        @JvmStatic
        fun getInstance(context: Context): SpeedTestDatabase? {
            // Every call takes the lock, so concurrent first calls build the database once and
            // later calls get the same object. A build that throws leaves INSTANCE null, so the
            // next call tries again.
            synchronized(LOCK) {
                if (INSTANCE == null) {
                    val choiceMigration = ChoiceMigration(context, ChoiceCacheHelper(context))
                    INSTANCE =
                        Room.databaseBuilder(
                            context.applicationContext,
                            SpeedTestDatabase::class.java,
                            "speed_frontend"
                        )
                            .addMigrations(migration3021000)
                            .addMigrations(migration_3022000)
                            .addMigrations(migration_3024000)
                            .addMigrations(migration_3025000)
                            .addMigrations(migration_3027000)
                            .addMigrations(migration_3029000)
                            .addMigrations(migration_3030000)
                            .addMigrations(migration_3031000)
                            .addMigrations(migration_3033000)
                            .addMigrations(migration_3035000)
                            .addMigrations(choiceMigration)
                            .addMigrations(from_3038000_to_3039000)
                            .addMigrations(from_3039000_to_3040000)
                            .addCallback(AppChoiceSeedMigration())
                            .allowMainThreadQueries()
                            .build()
                }
                return INSTANCE
            }
        }
    }
}
