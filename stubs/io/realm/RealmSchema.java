/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

/** The classes of a Realm, by name (see DynamicRealm). */
public class RealmSchema {
    private final DynamicRealm realm;

    RealmSchema(DynamicRealm realm) { this.realm = realm; }

    public RealmObjectSchema get(String className) {
        Class<?> cls = realm.classNamed(className);
        return cls == null ? null : new RealmObjectSchema(realm, className, cls);
    }

    public boolean contains(String className) { return realm.classNamed(className) != null; }

    /**
     * The stored layout is fixed by the record classes, so a class can only be "created" when a record class of that
     * name exists.
     */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = get(className);
        if (schema == null) throw new IllegalArgumentException("No record class for the new schema class " + className);
        return schema;
    }

    public RealmObjectSchema createWithPrimaryKeyField(String className, String field, Class<?> type, FieldAttribute... attributes) {
        return create(className);
    }
}
