package zalbevik.android.gradehelper.data.disk.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sync2.FirebaseUserDao;
import app.sync2.FirebaseUserDao_Impl;

import t2.g_2;
import t2.r_2;
import t2.t_2;

import x2.h_2;

/**
 * Declares only the firebaseUser table and one lazily built DAO.
 */
public final class FirebaseUserDatabase_Impl extends FirebaseUserDatabase {
  private volatile FirebaseUserDao _firebaseUserDao;

  @Override
  protected x2.h_2 h(g_2 configuration) {
    final t_2 _openCallback = new t_2(configuration, new t_2.b_2(1) {
      @Override
      public void a(x2.g_2 db) {
        // uid is the NOT NULL text primary key with no autoincrement, so every row needs its own
        // distinct uid.
        db.s("CREATE TABLE IF NOT EXISTS `firebaseUser` (`uid` TEXT NOT NULL, `displayName` TEXT, `email` TEXT, PRIMARY KEY(`uid`))");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must equal the first hash string passed to the t_2 constructor below.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a00bc9ea94956796040af4d09217c05')");
      }

      @Override
      public void b(x2.g_2 db) {
        // Drops the table, then notifies registered callbacks when h is non-null.
        db.s("DROP TABLE IF EXISTS `firebaseUser`");
        if (FirebaseUserDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : FirebaseUserDatabase_Impl.this.h) {
            callback.b(db);
          }
        }
      }

      @Override
      public void c(x2.g_2 db) {
        if (FirebaseUserDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : FirebaseUserDatabase_Impl.this.h) {
            callback.a(db);
          }
        }
      }

      @Override
      public void d(x2.g_2 db) {
        // Set before x(db) and the callbacks run.
        FirebaseUserDatabase_Impl.this.a = db;
        FirebaseUserDatabase_Impl.this.x(db);
        if (FirebaseUserDatabase_Impl.this.h != null) {
          for (r_2.b_2 callback : FirebaseUserDatabase_Impl.this.h) {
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
        // Capacity 3 matches the three columns.
        final HashMap<String, v2.e_2.a_2> _columnsFirebaseUser = new HashMap<String, v2.e_2.a_2>(3);
        // true and 1 mirror uid being NOT NULL and the primary key.
        _columnsFirebaseUser.put("uid", new v2.e_2.a_2("uid", "TEXT", true, 1, null, 1));
        _columnsFirebaseUser.put("displayName", new v2.e_2.a_2("displayName", "TEXT", false, 0, null, 1));
        _columnsFirebaseUser.put("email", new v2.e_2.a_2("email", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysFirebaseUser = new HashSet(0);
        final HashSet _indicesFirebaseUser = new HashSet(0);
        final v2.e_2 _infoFirebaseUser = new v2.e_2("firebaseUser", _columnsFirebaseUser, _foreignKeysFirebaseUser, _indicesFirebaseUser);
        final v2.e_2 _existingFirebaseUser = v2.e_2.a(db, "firebaseUser");
        // A mismatch returns false with the expected and found layouts.
        if (!_infoFirebaseUser.equals(_existingFirebaseUser)) {
          return new t_2.c_2(false, "firebaseUser(zalbevik.android.gradehelper.data.model.FirebaseUser).\n"
                  + " Expected:\n" + _infoFirebaseUser + "\n"
                  + " Found:\n" + _existingFirebaseUser);
        }
        return new t_2.c_2(true, null);
      }
    }, "7a00bc9ea94956796040af4d09217c05", "04344e8d7c4ce62db3f784f613c8874a");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
    final x2.h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.d_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.d_2(this, _shadowTablesMap, _viewTables, "firebaseUser");
  }

  @Override
  public FirebaseUserDao firebaseUserDao() {
    // Unlocked fast path; the synchronized re-check keeps a single DAO instance.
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
  public List j(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public Set p() {
    return new HashSet<>();
  }

  @Override
  protected Map q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FirebaseUserDao.class, FirebaseUserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
