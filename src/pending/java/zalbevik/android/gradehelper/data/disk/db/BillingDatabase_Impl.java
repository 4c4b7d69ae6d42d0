package zalbevik.android.gradehelper.data.disk.db;

import dao.InAppDao;
import app.sync2.InAppDao_Impl;
import dao.SubscriptionDao;
import app.sync2.SubscriptionDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t2.g_2;
import t2.r_2;
import t2.t_2;

/**
 * Declares the subscriptions and in_app tables and hands out one lazily built DAO of each kind.
 */
public final class BillingDatabase_Impl extends BillingDatabase {
  /**
   * Both DAO fields are volatile for the double-checked locking in their getters.
   */
  private volatile SubscriptionDao _subscriptionDao;

  private volatile InAppDao _inAppDao;

  @Override
  protected x2.h_2 h(g_2 configuration) {
    final t_2 _openCallback = new t_2(configuration, new t_2.b_2(1) {
      @Override
      public void a(x2.g_2 db) {
        // Column names, types and NOT NULL flags here must match the expectations built in g, or
        // validation fails.
        db.s("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `isAlreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `product` TEXT, `purchaseToken` TEXT, `isEntitlementActive` INTEGER NOT NULL, `willRenew` INTEGER NOT NULL, `activeUntilMillis` INTEGER NOT NULL, `isGracePeriod` INTEGER NOT NULL, `isAccountHold` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `isAcknowledged` INTEGER NOT NULL, `autoResumeTimeMillis` INTEGER NOT NULL)");
        db.s("CREATE TABLE IF NOT EXISTS `in_app` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isAlreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `product` TEXT, `purchaseToken` TEXT, `isRegisterable` INTEGER NOT NULL, `isAcknowledged` INTEGER NOT NULL)");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to the t_2 constructor below.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23a865ce7a27350ac37412189a7809f1')");
      }

      @Override
      public void b(x2.g_2 db) {
        // Drops both tables, then notifies each registered callback; h may be null, so it is
        // checked first.
        db.s("DROP TABLE IF EXISTS `subscriptions`");
        db.s("DROP TABLE IF EXISTS `in_app`");
        if (BillingDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : BillingDatabase_Impl.this.h) {
            callback.b(db);
          }
        }
      }

      @Override
      public void c(x2.g_2 db) {
        if (BillingDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : BillingDatabase_Impl.this.h) {
            callback.a(db);
          }
        }
      }

      @Override
      public void d(x2.g_2 db) {
        // Set before x(db) and the callbacks, so they all run with the field already assigned.
        BillingDatabase_Impl.this.a = db;
        BillingDatabase_Impl.this.x(db);
        if (BillingDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : BillingDatabase_Impl.this.h) {
            callback.c(db);
          }
        }
      }

      @Override
      public void e(x2.g_2 db) {
      }

      @Override
      public void f(x2.g_2 db) {
        v2.b_2.b(db);
      }

      @Override
      public t_2.c_2 g(x2.g_2 db) {
        // Capacity 14 matches the fourteen subscriptions columns; in_app below uses 7.
        final HashMap<String, v2.e_2.a_2> _columnsSubscriptions = new HashMap<String, v2.e_2.a_2>(14);
        // true mirrors NOT NULL above; the 1 marks primaryKey, the table's only key column.
        _columnsSubscriptions.put("primaryKey", new v2.e_2.a_2("primaryKey", "INTEGER", true, 1, null, 1));
        _columnsSubscriptions.put("subscriptionStatusJson", new v2.e_2.a_2("subscriptionStatusJson", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("isAlreadyOwned", new v2.e_2.a_2("isAlreadyOwned", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isLocalPurchase", new v2.e_2.a_2("isLocalPurchase", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("product", new v2.e_2.a_2("product", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("purchaseToken", new v2.e_2.a_2("purchaseToken", "TEXT", false, 0, null, 1));
        _columnsSubscriptions.put("isEntitlementActive", new v2.e_2.a_2("isEntitlementActive", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("willRenew", new v2.e_2.a_2("willRenew", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("activeUntilMillis", new v2.e_2.a_2("activeUntilMillis", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isGracePeriod", new v2.e_2.a_2("isGracePeriod", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isAccountHold", new v2.e_2.a_2("isAccountHold", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isPaused", new v2.e_2.a_2("isPaused", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("isAcknowledged", new v2.e_2.a_2("isAcknowledged", "INTEGER", true, 0, null, 1));
        _columnsSubscriptions.put("autoResumeTimeMillis", new v2.e_2.a_2("autoResumeTimeMillis", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSubscriptions = new HashSet(0);
        final HashSet _indicesSubscriptions = new HashSet(0);
        final v2.e_2 _infoSubscriptions = new v2.e_2("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
        final v2.e_2 _existingSubscriptions = v2.e_2.a(db, "subscriptions");
        // A mismatch returns false with the expected and found layouts, and in_app is then not
        // checked.
        if (!_infoSubscriptions.equals(_existingSubscriptions)) {
          return new t_2.c_2(false, "subscriptions(zalbevik.android.gradehelper.data.model.SubscriptionStatus).\n"
                  + " Expected:\n" + _infoSubscriptions + "\n"
                  + " Found:\n" + _existingSubscriptions);
        }
        final HashMap<String, v2.e_2.a_2> _columnsInApp = new HashMap<String, v2.e_2.a_2>(7);
        _columnsInApp.put("primaryKey", new v2.e_2.a_2("primaryKey", "INTEGER", true, 1, null, 1));
        _columnsInApp.put("isAlreadyOwned", new v2.e_2.a_2("isAlreadyOwned", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("isLocalPurchase", new v2.e_2.a_2("isLocalPurchase", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("product", new v2.e_2.a_2("product", "TEXT", false, 0, null, 1));
        _columnsInApp.put("purchaseToken", new v2.e_2.a_2("purchaseToken", "TEXT", false, 0, null, 1));
        _columnsInApp.put("isRegisterable", new v2.e_2.a_2("isRegisterable", "INTEGER", true, 0, null, 1));
        _columnsInApp.put("isAcknowledged", new v2.e_2.a_2("isAcknowledged", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysInApp = new HashSet(0);
        final HashSet _indicesInApp = new HashSet(0);
        final v2.e_2 _infoInApp = new v2.e_2("in_app", _columnsInApp, _foreignKeysInApp, _indicesInApp);
        final v2.e_2 _existingInApp = v2.e_2.a(db, "in_app");
        if (!_infoInApp.equals(_existingInApp)) {
          return new t_2.c_2(false, "in_app(zalbevik.android.gradehelper.data.model.InAppStatus).\n"
                  + " Expected:\n" + _infoInApp + "\n"
                  + " Found:\n" + _existingInApp);
        }
        // Reached only when both tables match.
        return new t_2.c_2(true, null);
      }
    }, "23a865ce7a27350ac37412189a7809f1", "2f1c360889bb79ac1058241ccb2289cb");
    final x2.h_2.b_2 _sqliteConfig = x2.h_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final x2.h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.d_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same two tables that a creates.
    return new androidx.room.d_2(this, _shadowTablesMap, _viewTables, "subscriptions","in_app");
  }

  @Override
  public SubscriptionDao subscriptionDao() {
    // Fast path without locking; the synchronized re-check keeps one DAO per database.
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDao_Impl(this);
        }
        return _subscriptionDao;
      }
    }
  }

  @Override
  public InAppDao inAppDao() {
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
  public List j(Map autoMigrationSpecs) {
    // A new empty list on every call, whatever map is passed.
    return new ArrayList<>();
  }

  @Override
  public Set p() {
    return new HashSet<>();
  }

  @Override
  protected Map q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface maps to the converters its implementation reports.
    _typeConvertersMap.put(SubscriptionDao.class, SubscriptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InAppDao.class, InAppDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
