/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

public interface RealmMigration { void migrate(DynamicRealm realm, long oldVersion, long newVersion); }
