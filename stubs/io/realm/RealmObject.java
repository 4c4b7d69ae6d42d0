/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.io.Serializable;

/** Base of the record classes. A record is managed once it has been copied into a Realm. */
public abstract class RealmObject implements RealmModel, Serializable {
    private static final long serialVersionUID = 1L;
    transient RealmStore store;
    transient boolean deleted;

    RealmStore store() { return store; }

    public RealmObject() {}

    public boolean isManaged() { return store != null; }

    public boolean isValid() { return store == null || (!deleted && RealmStore.isOpen(store.path)); }

    public boolean isLoaded() { return true; }

    public boolean load() { return true; }

    /** The Realm this record belongs to (null while unmanaged). */
    public Realm getRealm() { return store == null ? null : store.anyRealm(); }

    public void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.copyToRealm()");
        if (deleted) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        store.checkWriting();
        store.deleteAll(java.util.Collections.singletonList(this));
    }

    public <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (store == null) throw new IllegalArgumentException("Only managed objects can be observed");
        store.addListener(getRealm(), listener, this, () -> {
            @SuppressWarnings("unchecked") E self = (E) this;
            if (isValid()) listener.onChange(self);
        });
    }

    public void removeAllChangeListeners() { if (store != null) store.removeListenersOf(this); }

    public static boolean isManaged(RealmModel object) { return object instanceof RealmObject && ((RealmObject) object).isManaged(); }

    public static boolean isValid(RealmModel object) { return object instanceof RealmObject && ((RealmObject) object).isValid(); }

    public static void deleteFromRealm(RealmModel object) { ((RealmObject) object).deleteFromRealm(); }
}
