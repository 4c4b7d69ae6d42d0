/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

/**
 * One class of a Realm. The stored layout is fixed by the record class, so the field changes a migration asks for
 * are checked against it: a field to add, keep or rename to must exist in the class.
 */
public class RealmObjectSchema {
    private final DynamicRealm realm;
    private final String className;
    private final Class<?> cls;

    RealmObjectSchema(DynamicRealm realm, String className, Class<?> cls) {
        this.realm = realm;
        this.className = className;
        this.cls = cls;
    }

    public String getClassName() { return className; }

    public boolean hasField(String field) { return RealmStore.info(cls).byName.containsKey(field); }

    private RealmObjectSchema expect(String field) {
        RealmStore.info(cls).field(field);
        return this;
    }

    public RealmObjectSchema addField(String field, Class<?> type, FieldAttribute... attributes) { return expect(field); }

    public RealmObjectSchema addRealmObjectField(String field, RealmObjectSchema target) { return expect(field); }

    public RealmObjectSchema addRealmListField(String field, RealmObjectSchema target) { return expect(field); }

    public RealmObjectSchema addRealmListField(String field, Class<?> type) { return expect(field); }

    public RealmObjectSchema addRealmSetField(String field, RealmObjectSchema target) { return expect(field); }

    public RealmObjectSchema addRealmSetField(String field, Class<?> type) { return expect(field); }

    public RealmObjectSchema addRealmDictionaryField(String field, Class<?> type) { return expect(field); }

    public RealmObjectSchema addRealmDictionaryField(String field, RealmObjectSchema target) { return expect(field); }

    public RealmObjectSchema renameField(String from, String to) { return expect(to); }

    public RealmObjectSchema removeField(String field) { return this; }

    public RealmObjectSchema addPrimaryKey(String field) { return expect(field); }

    public RealmObjectSchema setRequired(String field, boolean required) { return expect(field); }

    public RealmObjectSchema setEmbedded(boolean embedded) { return this; }

    public RealmObjectSchema setClassName(String name) { return this; }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject o : realm.where(className).findAll()) function.apply(o);
        return this;
    }

    public interface Function { void apply(DynamicRealmObject obj); }
}
