/*
 * Builds the Room database of the four contact and call tables and hands out its DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates or drops the tables and records
 * IDENTITY_HASH. onOpen starts the invalidation tracker that the DAO Flowables depend on. Each DAO
 * getter creates its implementation once per database and passes this database in.
 */
package com.evnorix.appus.common.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evnorix.appus.common.db.dao.BlackUserDao;
import com.evnorix.appus.common.db.dao.BlackUserDao_Impl;
import com.evnorix.appus.common.db.dao.CallHistoryDao;
import com.evnorix.appus.common.db.dao.CallHistoryDao_Impl;
import com.evnorix.appus.common.db.dao.CallHistoryStatisticsDao;
import com.evnorix.appus.common.db.dao.CallHistoryStatisticsDao_Impl;
import com.evnorix.appus.common.db.dao.ContactUserDao;
import com.evnorix.appus.common.db.dao.ContactUserDao_Impl;

/**
 * Room.databaseBuilder finds this class by name. The schema (version 1) holds the tables the DAO
 * implementations use; table names here must match those of their Flowables or those stop
 * re-emitting.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stored in room_master_table when the tables are created. RoomOpenHelper compares the stored
  // value with this one on open, so changing it makes opening an existing database file fail the
  // identity check.
  private static final String IDENTITY_HASH = "appus-schema-1";

  // Each DAO field is volatile so that the double-checked getters below never hand out a partly
  // built instance.
  private volatile ContactUserDao _contactUserDao;

  private volatile CallHistoryDao _callHistoryDao;

  private volatile CallHistoryStatisticsDao _callHistoryStatisticsDao;

  private volatile BlackUserDao _blackUserDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version that Room compares with the open file to decide whether a
    // migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary keys let the same customer_id appear once per belong_to_customer_id.
        // IF NOT EXISTS lets these statements run against tables that already exist without error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_user` (`address` TEXT, `avatar` TEXT, `company_name` TEXT, `customer_id` INTEGER NOT NULL, `customer_name` TEXT, `first_letter` TEXT, `freefly_no` TEXT, `bookmark` TEXT, `belong_to_customer_id` INTEGER NOT NULL, PRIMARY KEY(`customer_id`, `belong_to_customer_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_history` (`id` INTEGER NOT NULL, `customer_id` INTEGER NOT NULL, `avatar` TEXT, `customer_name` TEXT, `time` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `call_type` INTEGER NOT NULL, `freefly_no` TEXT, `duration` INTEGER NOT NULL, `belong_to_customer_id` INTEGER NOT NULL, PRIMARY KEY(`id`, `belong_to_customer_id`))");
        // This table is keyed by freefly_no rather than customer_id, and freefly_no is NOT NULL,
        // so a row needs a number to be stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_history_statistics` (`customer_id` INTEGER NOT NULL, `avatar` TEXT, `customer_name` TEXT, `time` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `call_type` INTEGER NOT NULL, `freefly_no` TEXT NOT NULL, `duration` INTEGER NOT NULL, `belong_to_customer_id` INTEGER NOT NULL, PRIMARY KEY(`freefly_no`, `belong_to_customer_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `black_user` (`avatar` TEXT, `customer_id` INTEGER NOT NULL, `customer_name` TEXT, `freefly_no` TEXT, `belong_to_customer_id` INTEGER NOT NULL, PRIMARY KEY(`customer_id`, `belong_to_customer_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 lets INSERT OR REPLACE overwrite the single identity row instead of
        // adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four data tables are dropped; room_master_table stays, and createAllTables
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `contact_user`");
        _db.execSQL("DROP TABLE IF EXISTS `call_history`");
        _db.execSQL("DROP TABLE IF EXISTS `call_history_statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `black_user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Without this setup, writes through the DAOs would not wake the Flowables from loadAll
        // and createListFlowable.
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Any existing schema is accepted without comparing columns, so a file whose tables differ
        // from the statements above still opens.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "contact_user", "call_history", "call_history_statistics", "black_user");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, so callers run this on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If any of them fails, endTransaction runs without
      // setTransactionSuccessful and rolls back the others.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `contact_user`");
      _db.execSQL("DELETE FROM `call_history`");
      _db.execSQL("DELETE FROM `call_history_statistics`");
      _db.execSQL("DELETE FROM `black_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ContactUserDao contactUserDao() {
    // Double-checked locking: the unlocked read skips the monitor once the DAO exists, and the
    // second check inside stops two threads that both saw null from building two instances.
    if (_contactUserDao == null) {
      synchronized (this) {
        if (_contactUserDao == null) {
          _contactUserDao = new ContactUserDao_Impl(this);
        }
      }
    }
    return _contactUserDao;
  }

  @Override
  public CallHistoryDao callHistoryDao() {
    if (_callHistoryDao == null) {
      synchronized (this) {
        if (_callHistoryDao == null) {
          _callHistoryDao = new CallHistoryDao_Impl(this);
        }
      }
    }
    return _callHistoryDao;
  }

  @Override
  public CallHistoryStatisticsDao callHistoryStatisticsDao() {
    if (_callHistoryStatisticsDao == null) {
      synchronized (this) {
        if (_callHistoryStatisticsDao == null) {
          _callHistoryStatisticsDao = new CallHistoryStatisticsDao_Impl(this);
        }
      }
    }
    return _callHistoryStatisticsDao;
  }

  @Override
  public BlackUserDao blackUserDao() {
    if (_blackUserDao == null) {
      synchronized (this) {
        if (_blackUserDao == null) {
          _blackUserDao = new BlackUserDao_Impl(this);
        }
      }
    }
    return _blackUserDao;
  }
}
