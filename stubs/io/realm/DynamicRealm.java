/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of a Realm seen by class and field names, handed to a RealmMigration. Here the stored layout is the
 * record classes themselves, so a class is found by its simple name and a field by its name (or @RealmField name);
 * reads and writes go to the records through reflection.
 */
public class DynamicRealm {
    final RealmStore store;
    private final RealmConfiguration configuration;
    private final RealmSchema schema;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        this.schema = new RealmSchema(this);
    }

    public RealmSchema getSchema() { return schema; }

    public RealmConfiguration getConfiguration() { return configuration; }

    Class<?> classNamed(String className) {
        for (String name : store.tables().keySet()) {
            try {
                Class<?> c = Class.forName(name, false, RealmStore.class.getClassLoader());
                if (c.getSimpleName().equals(className)) return c;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        Class<?> cls = classNamed(className);
        return new RealmQuery<>(null, DynamicRealmObject.class, () -> {
            List<DynamicRealmObject> out = new ArrayList<>();
            if (cls != null) for (Object o : store.all(cls)) out.add(new DynamicRealmObject((RealmObject) o));
            return out;
        }).withStore(store);
    }

    public DynamicRealmObject createObject(String className) {
        Class<?> cls = classNamed(className);
        if (cls == null) throw new IllegalArgumentException("Class does not exist in the schema: " + className);
        RealmObject o = RealmStore.info(cls).newInstance();
        return new DynamicRealmObject(store.copy(o, false, new java.util.IdentityHashMap<>()));
    }

    public DynamicRealmObject createEmbeddedObject(String className, DynamicRealmObject parent, String parentProperty) {
        DynamicRealmObject child = createObject(className);
        parent.set(parentProperty, child.record);
        return child;
    }

    void writeBack() {}
}
