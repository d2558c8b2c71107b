/*
 * Concrete Room database behind SpeedTestDatabase. createOpenHelper wraps a RoomOpenHelper
 * delegate at schema version 3040000 that creates the speed_test and app_choice tables on a fresh
 * file and checks their layout after opening or migrating. The delegate also forwards create, open
 * and destructive-migration events to the callbacks registered through the builder. The open
 * helper comes from the configuration's factory, the invalidation tracker watches both tables, and
 * each DAO is made once per database object on first request. clearAllTables empties both tables
 * in one transaction and then compacts the file.
 */
package meteor.test.and.grade.internet.connection.speed.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.storage.choice.ChoiceDao
import app.storage.choice.ChoiceDaoImpl
import app.storage.choice.SpeedTestDao
import app.storage.choice.SpeedTestDaoImpl

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SpeedTestDatabase_Impl : SpeedTestDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to speedTestDao share one
   * SpeedTestDaoImpl bound to this database.
   */
  private val _speedTestDaoImpl: Lazy<SpeedTestDaoImpl> = lazy {
    SpeedTestDaoImpl(this)

  }

  private val _appChoiceDaoImpl: Lazy<ChoiceDaoImpl> = lazy {
    ChoiceDaoImpl(this)
  }

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(3040000) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // This column list must match the expected map in onValidateSchema. network_type,
        // download_size and upload_size are the columns the last two migrations add, so fresh and
        // upgraded files end with the same set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `upload_size` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // RoomOpenHelper compares the identity hash stored in row 42 with the hash passed as the
        // second argument below each time the file opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ca238192cd5c9686470f09d0d4ce68af')")
      }

      // Drops both tables, then lets each registered callback react to the destructive migration;
      // mCallbacks may be null when no callback was added.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `speed_test`")
        db.execSQL("DROP TABLE IF EXISTS `app_choice`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs once after createAllTables on a new file. At that point the callback added with
      // addCallback in SpeedTestDatabase gets its onCreate.
      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback's
        // onOpen can already query through this database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected TableInfo for each table from each column's name, type, not-null flag,
      // primary-key position and default, reads the real layout from the file and returns the
      // first mismatch. speed_test is checked first, so an app_choice problem surfaces only once
      // speed_test matches. RoomOpenHelper turns a false result into an exception carrying the
      // Expected and Found text.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsSpeedTest: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(18)
        // For id, true marks it NOT NULL and 1 is its position in the primary key; the other
        // columns pass 0 because they are not part of the key.
        _columnsSpeedTest.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("connection_type", TableInfo.Column("connection_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("network_name_sim", TableInfo.Column("network_name_sim", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("network_name", TableInfo.Column("network_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("latency", TableInfo.Column("latency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("download_speed", TableInfo.Column("download_speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("upload_speed", TableInfo.Column("upload_speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("public_ip", TableInfo.Column("public_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("internal_ip", TableInfo.Column("internal_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("ssid", TableInfo.Column("ssid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("app_performance", TableInfo.Column("app_performance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("network_type", TableInfo.Column("network_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("download_size", TableInfo.Column("download_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpeedTest.put("upload_size", TableInfo.Column("upload_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpeedTest: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesSpeedTest: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSpeedTest: TableInfo = TableInfo("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest)
        val _existingSpeedTest: TableInfo = TableInfo.read(db, "speed_test")
        // A file upgraded without download_size, for example, reads one column short here and
        // fails validation.
        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
          return RoomOpenHelper.ValidationResult(false, "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n Expected:\n" +
              _infoSpeedTest + "\n Found:\n" + _existingSpeedTest)
        }
        val _columnsAppChoice: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(2)
        _columnsAppChoice.put("name", TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppChoice.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppChoice: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAppChoice: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAppChoice: TableInfo = TableInfo("app_choice", _columnsAppChoice, _foreignKeysAppChoice, _indicesAppChoice)
        val _existingAppChoice: TableInfo = TableInfo.read(db, "app_choice")
        if (!_infoAppChoice.equals(_existingAppChoice)) {
          return RoomOpenHelper.ValidationResult(false, "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n Expected:\n" +
              _infoAppChoice + "\n Found:\n" + _existingAppChoice)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "ca238192cd5c9686470f09d0d4ce68af", "4c3df4d4fc3d83aba86352c60d75af62")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * The empty maps mean no shadow tables and no views, so the tracker observes only speed_test and
   * app_choice.
   */
  override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0), "speed_test","app_choice")

  public override fun clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, and SpeedTestDatabase
    // allows them.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `speed_test`")
      _db.execSQL("DELETE FROM `app_choice`")
      // Reached only if both deletes succeed; otherwise endTransaction rolls the deletes back.
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // The checkpoint runs in finally, so it happens even after a failed delete. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // Neither DAO needs type converters, so each maps to an empty list.
    _typeConvertersMap.put(SpeedTestDao::class.java, emptyList())
    _typeConvertersMap.put(ChoiceDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are declared, so every upgrade depends on the manual migrations
   * registered in SpeedTestDatabase.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  public override fun speedTestDao(): SpeedTestDao = _speedTestDaoImpl.value

  public override fun appChoiceDao(): ChoiceDao = _appChoiceDaoImpl.value

  companion object {
    public val SCHEMA_VERSION: Int = 0
  }
}
