/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.lang.reflect.Field;
import java.util.List;

/** A record read and written by field name. */
public class DynamicRealmObject {
    final RealmObject record;

    DynamicRealmObject(RealmObject record) { this.record = record; }

    private Field field(String name) { return RealmStore.info(record.getClass()).field(name); }

    Object raw(String name) { return RealmStore.get(field(name), record); }

    public boolean isNull(String name) { return raw(name) == null; }

    public int getInt(String name) { return ((Number) raw(name)).intValue(); }

    public long getLong(String name) { return ((Number) raw(name)).longValue(); }

    public boolean getBoolean(String name) { return (Boolean) raw(name); }

    public String getString(String name) { return (String) raw(name); }

    public DynamicRealmObject getObject(String name) {
        Object v = raw(name);
        return v == null ? null : new DynamicRealmObject((RealmObject) v);
    }

    public RealmList<DynamicRealmObject> getList(String name) {
        RealmList<DynamicRealmObject> out = new RealmList<>();
        Object v = raw(name);
        if (v != null) for (Object e : (List<?>) v) out.add(new DynamicRealmObject((RealmObject) e));
        return out;
    }

    @SuppressWarnings("unchecked")
    public <E> RealmList<E> getList(String name, Class<E> type) {
        Object v = raw(name);
        return v == null ? new RealmList<>() : (RealmList<E>) v;
    }

    @SuppressWarnings("unchecked")
    public <E> RealmDictionary<E> getDictionary(String name, Class<E> type) {
        Object v = raw(name);
        return v == null ? new RealmDictionary<>() : (RealmDictionary<E>) v;
    }

    /**
     * Writes with no check for an open write transaction, unlike Realm, which throws
     * IllegalStateException when a managed object is changed outside one; only numbers are
     * converted to the int or long field type here.
     */
    public void set(String name, Object value) {
        Field f = field(name);
        if (value instanceof DynamicRealmObject) value = ((DynamicRealmObject) value).record;
        if (value instanceof Number && (f.getType() == int.class || f.getType() == Integer.class)) value = ((Number) value).intValue();
        if (value instanceof Number && (f.getType() == long.class || f.getType() == Long.class)) value = ((Number) value).longValue();
        RealmStore.set(f, record, value);
    }

    public void setInt(String name, int value) { set(name, value); }

    public void setLong(String name, long value) { set(name, value); }

    public void setBoolean(String name, boolean value) { set(name, value); }

    public void setString(String name, String value) { set(name, value); }

    public void setObject(String name, DynamicRealmObject value) { set(name, value); }

    public <E> void setList(String name, RealmList<E> list) { set(name, list); }

    @Override
    public boolean equals(Object o) { return o instanceof DynamicRealmObject && ((DynamicRealmObject) o).record == record; }

    @Override
    public int hashCode() { return System.identityHashCode(record); }
}
