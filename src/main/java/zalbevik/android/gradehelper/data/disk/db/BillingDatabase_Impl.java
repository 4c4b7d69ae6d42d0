/*
 * Room database implementation holding two tables, subscriptions and in_app, at schema version 1.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens the
 * schema, and forwards those events to any registered RoomDatabase.Callback.
 * createInvalidationTracker watches the same two tables. Each DAO accessor builds its object once
 * under a lock and hands back that instance afterwards. clearAllTables empties both tables in one
 * transaction.
 */
package zalbevik.android.gradehelper.data.disk.db;

import app.sync2.SyncStepsV2;
import app.sync2.InAppDao_Impl;
import app.sync2.SyncSteps;
import app.sync2.SubscriptionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class BillingDatabase_Impl extends BillingDatabase {
  /**
   * Created on the first call to syncSteps; volatile so the unlocked read there sees a fully
   * constructed object.
   */
  private volatile SyncSteps _subscriptionDao;

  /**
   * Same lazy pattern as _subscriptionDao, filled by syncStepsV2.
   */
  private volatile SyncStepsV2 _inAppDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version to 1; the two hash strings after the delegate are what
    // the identity hash stored in room_master_table is checked against when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL flags here must match the expectations built in onValidateSchema, or
        // validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `isAlreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `product` TEXT, `purchaseToken` TEXT, `isEntitlementActive` INTEGER NOT NULL, `willRenew` INTEGER NOT NULL, `activeUntilMillis` INTEGER NOT NULL, `isGracePeriod` INTEGER NOT NULL, `isAccountHold` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `isAcknowledged` INTEGER NOT NULL, `autoResumeTimeMillis` INTEGER NOT NULL)");
        // Shares the purchase columns of subscriptions and adds isRegisterable; primaryKey is
        // again auto-incremented.
        db.execSQL("CREATE TABLE IF NOT EXISTS `in_app` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isAlreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `product` TEXT, `purchaseToken` TEXT, `isRegisterable` INTEGER NOT NULL, `isAcknowledged` INTEGER NOT NULL)");
        // Room's bookkeeping table; the fixed id 42 with INSERT OR REPLACE keeps it to a single
        // row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to the RoomOpenHelper constructor below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23a865ce7a27350ac37412189a7809f1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops both tables, then notifies each registered callback; mCallbacks may be null, so it is
        // checked first.
        db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
        db.execSQL("DROP TABLE IF EXISTS `in_app`");
        if (BillingDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : BillingDatabase_Impl.this.mCallbacks) {
            callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // RoomOpenHelper calls this after createAllTables on a new database; it adds no work of
        // its own beyond notifying callbacks.
        if (BillingDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : BillingDatabase_Impl.this.mCallbacks) {
            callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Set before internalInitInvalidationTracker(db) and the callbacks, so they all run with the field already assigned.
        BillingDatabase_Impl.this.mDatabase = db;
        BillingDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BillingDatabase_Impl.this.mCallbacks != null) {
          for (RoomDatabase.Callback callback : BillingDatabase_Impl.this.mCallbacks) {
            callback.onOpen(db);
          }
        }
      }

      // Nothing runs before a migration for this schema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS content-sync triggers after a migration; no FTS table is declared
        // here.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, SQL type, NOT NULL flag, position in the primary key (0 means
        // not part of it), default value and origin; the map holds all 14 subscriptions columns.
        // Example: primaryKey is INTEGER, NOT NULL, position 1, so it is the table's only key
        // column.
        final HashMap<String, TableInfo.Column> _columnsSubscriptions = new HashMap<String, TableInfo.Column>(14);
        _columnsSubscriptions.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, 1));
        _columnsSubscriptions.put("subscriptionStatusJson", new TableInfo.Column("subscriptionStatusJson", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("isAlreadyOwned", new TableInfo.Column("isAlreadyOwned", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isLocalPurchase", new TableInfo.Column("isLocalPurchase", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("product", new TableInfo.Column("product", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("isEntitlementActive", new TableInfo.Column("isEntitlementActive", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("willRenew", new TableInfo.Column("willRenew", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("activeUntilMillis", new TableInfo.Column("activeUntilMillis", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isGracePeriod", new TableInfo.Column("isGracePeriod", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isAccountHold", new TableInfo.Column("isAccountHold", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isAcknowledged", new TableInfo.Column("isAcknowledged", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("autoResumeTimeMillis", new TableInfo.Column("autoResumeTimeMillis", "INTEGER", true, 0, null, 1));
        // Empty sets: the table is expected to have no foreign keys and no indices, so an index
        // added without updating these makes validation fail.
        final HashSet _foreignKeysSubscriptions = new HashSet(0);
        final HashSet _indicesSubscriptions = new HashSet(0);
        final TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
        // Reads the table's actual columns, keys and indices from the open database for
        // comparison.
        final TableInfo _existingSubscriptions = TableInfo.read(db, "subscriptions");
        if (!_infoSubscriptions.equals(_existingSubscriptions)) {
          // The message names the entity class and prints both schemas side by side; returning
          // here skips the in_app check.
          return new RoomOpenHelper.ValidationResult(false, "subscriptions(zalbevik.android.gradehelper.data.model.SubscriptionStatus).\n"
                  + " Expected:\n" + _infoSubscriptions + "\n"
                  + " Found:\n" + _existingSubscriptions);
        }
        // Seven in_app columns built the same way; only primaryKey is part of the key.
        final HashMap<String, TableInfo.Column> _columnsInApp = new HashMap<String, TableInfo.Column>(7);
        _columnsInApp.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, 1));
        _columnsInApp.put("isAlreadyOwned", new TableInfo.Column("isAlreadyOwned", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("isLocalPurchase", new TableInfo.Column("isLocalPurchase", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("product", new TableInfo.Column("product", "TEXT", false, 0, null, 1));
        _columnsInApp.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, 1));
        _columnsInApp.put("isRegisterable", new TableInfo.Column("isRegisterable", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("isAcknowledged", new TableInfo.Column("isAcknowledged", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysInApp = new HashSet(0);
        final HashSet _indicesInApp = new HashSet(0);
        final TableInfo _infoInApp = new TableInfo("in_app", _columnsInApp, _foreignKeysInApp, _indicesInApp);
        final TableInfo _existingInApp = TableInfo.read(db, "in_app");
        if (!_infoInApp.equals(_existingInApp)) {
          return new RoomOpenHelper.ValidationResult(false, "in_app(zalbevik.android.gradehelper.data.model.InAppStatus).\n"
                  + " Expected:\n" + _infoInApp + "\n"
                  + " Found:\n" + _existingInApp);
        }
        // Reached only when both tables match their expected schemas.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "23a865ce7a27350ac37412189a7809f1", "2f1c360889bb79ac1058241ccb2289cb");
    // Binds the database name from the configuration and the RoomOpenHelper callback above; the
    // configuration's factory then creates the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: there are no FTS shadow tables and no views to follow.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same two tables that createAllTables creates.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "subscriptions","in_app");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction: if either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `subscriptions`");
      _db.execSQL("DELETE FROM `in_app`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public SyncSteps syncSteps() {
    // Fast path without locking once the DAO exists.
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the DAO between the
        // first check and taking the lock; without this, two instances could be made.
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDao_Impl(this);
        }
        return _subscriptionDao;
      }
    }
  }

  @Override
  public SyncStepsV2 syncStepsV2() {
    // Same double-checked creation as syncSteps.
    if (_inAppDao != null) {
      return _inAppDao;
    } else {
      synchronized(this) {
        if(_inAppDao == null) {
          _inAppDao = new InAppDao_Impl(this);
        }
        return _inAppDao;
      }
    }
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No auto-migrations are declared, so a new empty list is returned.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map getRequiredTypeConverters() {
    // Keys each DAO interface to the converter classes its implementation reports needing, so Room
    // can check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SyncSteps.class, SubscriptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncStepsV2.class, InAppDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
