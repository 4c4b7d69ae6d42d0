/*
 * Room database implementation with a single firebaseUser table keyed by a text uid, at schema
 * version 1. Its open-helper delegate creates, drops and validates that table and forwards create,
 * open and destructive-migration events to registered callbacks. The invalidation tracker watches
 * the same table, and userDao builds its DAO once under a lock.
 */
package zalbevik.android.gradehelper.data.disk.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sync2.FirebaseUserDao;
import app.sync2.FirebaseUserDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class FirebaseUserDatabase_Impl extends FirebaseUserDatabase {
  /**
   * Set lazily by userDao; volatile so the unlocked first read sees a fully built DAO.
   */
  private volatile FirebaseUserDao _firebaseUserDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1; the stored identity hash is checked against the two hash strings passed after the
    // delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // uid is the NOT NULL primary key, so two rows never share a uid; displayName and email
        // may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `firebaseUser` (`uid` TEXT NOT NULL, `displayName` TEXT, `email` TEXT, PRIMARY KEY(`uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must equal the first hash string passed to the RoomOpenHelper constructor below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a00bc9ea94956796040af4d09217c05')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the table, then notifies registered callbacks when mCallbacks is non-null.
        db.execSQL("DROP TABLE IF EXISTS `firebaseUser`");
        if (FirebaseUserDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : FirebaseUserDatabase_Impl.this.mCallbacks) {
            callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Called after createAllTables on a new database; it only forwards to callbacks.
        if (FirebaseUserDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : FirebaseUserDatabase_Impl.this.mCallbacks) {
            callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Set before internalInitInvalidationTracker(db) and the callbacks run.
        FirebaseUserDatabase_Impl.this.mDatabase = db;
        FirebaseUserDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (FirebaseUserDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : FirebaseUserDatabase_Impl.this.mCallbacks) {
            callback.onOpen(db);
          }
        }
      }

      // No work is needed before a migration.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Clears Room's FTS sync triggers after migrating; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFirebaseUser = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, NOT NULL, primary-key position, default and origin; uid
        // is NOT NULL at key position 1, while the other two are nullable and outside the key.
        _columnsFirebaseUser.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
        _columnsFirebaseUser.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsFirebaseUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected; any that are present make validation fail.
        final HashSet _foreignKeysFirebaseUser = new HashSet(0);
        final HashSet _indicesFirebaseUser = new HashSet(0);
        final TableInfo _infoFirebaseUser = new TableInfo("firebaseUser", _columnsFirebaseUser, _foreignKeysFirebaseUser, _indicesFirebaseUser);
        final TableInfo _existingFirebaseUser = TableInfo.read(db, "firebaseUser");
        // A mismatch reports the entity class together with the expected and found schemas.
        if (!_infoFirebaseUser.equals(_existingFirebaseUser)) {
          return new RoomOpenHelper.ValidationResult(false, "firebaseUser(zalbevik.android.gradehelper.data.model.FirebaseUser).\n"
                  + " Expected:\n" + _infoFirebaseUser + "\n"
                  + " Found:\n" + _existingFirebaseUser);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7a00bc9ea94956796040af4d09217c05", "04344e8d7c4ce62db3f784f613c8874a");
    // The database name and the callback above go into the configuration that the factory turns
    // into a helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; only firebaseUser is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "firebaseUser");
  }

  @Override
  public void clearAllTables() {
    // Refuses main-thread calls unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction; endTransaction in finally rolls it back if it throws
      // before setTransactionSuccessful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `firebaseUser`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FirebaseUserDao userDao() {
    // Double-checked creation: the unlocked check returns an existing DAO, and the second check
    // inside the lock stops two threads from each building one.
    if (_firebaseUserDao != null) {
      return _firebaseUserDao;
    } else {
      synchronized(this) {
        if(_firebaseUserDao == null) {
          _firebaseUserDao = new FirebaseUserDao_Impl(this);
        }
        return _firebaseUserDao;
      }
    }
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No auto-migrations are declared.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    // Maps the DAO interface to the converter classes its implementation requires.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FirebaseUserDao.class, FirebaseUserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
