/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/** The records of one Realm file, shared by every open Realm on that file. */
final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    private static final Map<Class<?>, ClassInfo> INFO = new HashMap<>();

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();
    final List<Registration> listeners = new CopyOnWriteArrayList<>();
    final List<Realm> openRealms = new CopyOnWriteArrayList<>();
    private Map<String, ArrayList<RealmObject>> tables = new LinkedHashMap<>();
    private long schemaVersion;
    private byte[] committed;
    volatile long version;

    private RealmStore(String path) { this.path = path; }

    // ---- opening, closing, saving ----

    static RealmStore open(Realm realm, RealmConfiguration config) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(config.getPath());
            if (store == null) {
                store = new RealmStore(config.getPath());
                store.load(config);
                OPEN.put(config.getPath(), store);
            } else if (store.schemaVersion != config.getSchemaVersion()) {
                throw new IllegalArgumentException("Schema version " + config.getSchemaVersion()
                        + " differs from the open Realm's version " + store.schemaVersion + ": " + config.getPath());
            }
            store.openRealms.add(realm);
            return store;
        }
    }

    void close(Realm realm) {
        synchronized (OPEN) {
            openRealms.remove(realm);
            for (Registration r : listeners) if (r.realm == realm) listeners.remove(r);
            if (openRealms.isEmpty()) OPEN.remove(path);
        }
    }

    static boolean isOpen(String path) {
        synchronized (OPEN) { return OPEN.containsKey(path); }
    }

    Realm anyRealm() {
        int n = openRealms.size();
        return n == 0 ? null : openRealms.get(n - 1);
    }

    private void load(RealmConfiguration config) {
        File file = new File(path);
        schemaVersion = config.getSchemaVersion();
        if (!file.exists() || file.length() == 0) {
            saveLocked();
            return;
        }
        try {
            byte[] bytes = readFile(file);
            long fileVersion = readTables(bytes);
            if (fileVersion > config.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion()
                        + " is less than last set version " + fileVersion + ": " + path);
            }
            if (fileVersion < config.getSchemaVersion()) {
                if (config.shouldDeleteRealmIfMigrationNeeded()) {
                    tables = new LinkedHashMap<>();
                } else if (config.getMigration() == null) {
                    throw new RealmMigrationNeededException(path, "Migration is required due to schema version "
                            + fileVersion + " -> " + config.getSchemaVersion());
                } else {
                    DynamicRealm dynamic = new DynamicRealm(this, config);
                    config.getMigration().migrate(dynamic, fileVersion, config.getSchemaVersion());
                    dynamic.writeBack();
                }
                saveLocked();
            } else {
                committed = bytes;
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read the Realm file " + path, e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private long readTables(byte[] bytes) throws IOException, ClassNotFoundException {
        final ClassLoader loader = RealmStore.class.getClassLoader();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            long fileVersion = in.readLong();
            Map<String, ArrayList<RealmObject>> read = (Map<String, ArrayList<RealmObject>>) in.readObject();
            tables = new LinkedHashMap<>(read);
            for (List<RealmObject> table : tables.values()) for (RealmObject o : table) attach(o);
            return fileVersion;
        }
    }

    /**
     * Writes every record to the file (through a temporary file, so a failed write keeps the old one); returns false,
     * writing nothing, when the records are as last written.
     */
    private boolean saveLocked() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
                { enableReplaceObject(true); }

                @Override
                protected Object replaceObject(Object obj) {
                    // Backlinks are computed from the links, never stored.
                    return obj instanceof RealmResults ? null : obj;
                }
            }) {
                out.writeLong(schemaVersion);
                out.writeObject(new LinkedHashMap<>(tables));
            }
            byte[] written = bytes.toByteArray();
            if (committed != null && Arrays.equals(committed, written)) return false;
            committed = written;
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            File tmp = new File(path + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(committed);
            }
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) throw new IOException("Could not replace " + file);
            }
            return true;
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + path, e);
        }
    }

    // ---- transactions ----

    /** Writes are allowed only on the thread whose Realm holds the write transaction. */
    void checkWriting() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Saves the transaction's changes; listeners hear of a commit only when it changed something. */
    void commit() {
        boolean changed;
        synchronized (this) {
            adoptReachable();
            changed = saveLocked();
            version++;
        }
        // Every registered listener is posted after such a commit, whether or not its record or
        // results were touched. Realm notifies an object's listeners only when that object
        // changed, and a result's listeners only when the results changed.
        if (changed) notifyListeners();
    }

    /** Throws away the changes of the transaction: the records return to their last committed state. */
    void rollback() {
        synchronized (this) {
            // Every record instance held before the rollback turns invalid, and fresh copies are
            // read back from the committed bytes, so held references must be fetched again. Realm
            // keeps existing objects valid with their old values and invalidates only the objects
            // created in the transaction.
            for (List<RealmObject> table : tables.values()) for (RealmObject o : table) o.deleted = true;
            tables = new LinkedHashMap<>();
            if (committed != null) {
                try {
                    readTables(committed);
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            version++;
        }
    }

    /** Unmanaged records that managed ones now point at are copied in, as Realm does when they are assigned; a list or
     * dictionary field set to null becomes empty. */
    private void adoptReachable() {
        // The copy happens at commit, not at assignment. Until then the field holds the unmanaged
        // record, and queries inside the transaction do not find it; Realm copies on the
        // assignment itself.
        IdentityHashMap<RealmObject, RealmObject> cache = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(table)) {
                ClassInfo info = info(o.getClass());
                for (Field f : info.persisted) {
                    Object v = get(f, o);
                    if (v == null) {
                        v = emptyIfNull(f, null);
                        if (v != null) set(f, o, v);
                    }
                    if (v instanceof RealmObject && ((RealmObject) v).store() != this) {
                        set(f, o, copy((RealmObject) v, true, cache));
                    } else if (v instanceof List) {
                        @SuppressWarnings("unchecked") List<Object> list = (List<Object>) v;
                        for (int i = 0; i < list.size(); i++) {
                            Object e = list.get(i);
                            if (e instanceof RealmObject && ((RealmObject) e).store() != this) {
                                list.set(i, copy((RealmObject) e, true, cache));
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- records ----

    synchronized <E> List<E> all(Class<E> cls) {
        // The same record instances go to every thread and to every Realm open on this file. Realm
        // gives each thread its own objects and throws when one is used on another thread.
        List<E> out = new ArrayList<>();
        for (Map.Entry<String, ArrayList<RealmObject>> e : tables.entrySet()) {
            for (RealmObject o : e.getValue()) if (cls.isInstance(o)) out.add(cls.cast(o));
        }
        return out;
    }

    synchronized List<RealmObject> everything() {
        List<RealmObject> out = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) out.addAll(table);
        return out;
    }

    Map<String, ArrayList<RealmObject>> tables() { return tables; }

    /**
     * Copies an unmanaged record (and the records it points at) into this store. With a primary key, an existing
     * record with the same key is overwritten when update is true, else RealmPrimaryKeyConstraintException is thrown.
     */
    synchronized RealmObject copy(RealmObject source, boolean update, IdentityHashMap<RealmObject, RealmObject> cache) {
        if (source.store() == this && !source.deleted) return source;
        RealmObject done = cache.get(source);
        if (done != null) return done;
        if (source.deleted) throw new IllegalArgumentException("Only valid objects can be copied to Realm.");
        ClassInfo info = info(source.getClass());
        RealmObject target = null;
        if (info.primaryKey != null) {
            Object key = get(info.primaryKey, source);
            target = findByKey(source.getClass(), info, key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key
                        + " (" + source.getClass().getSimpleName() + ")");
            }
        }
        boolean fresh = target == null;
        if (fresh) target = info.newInstance();
        cache.put(source, target);
        for (Field f : info.persisted) {
            Object v = emptyIfNull(f, get(f, source));
            if (v instanceof RealmObject) {
                v = copy((RealmObject) v, update, cache);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) list.add(e instanceof RealmObject ? copy((RealmObject) e, update, cache) : e);
                v = list;
            }
            set(f, target, v);
        }
        if (fresh) {
            tables.computeIfAbsent(source.getClass().getName(), k -> new ArrayList<>()).add(target);
            attach(target);
        }
        version++;
        return target;
    }

    /** A list or dictionary field of a stored record is never null: Realm hands back an empty collection. */
    private static Object emptyIfNull(Field f, Object v) {
        if (v != null) return v;
        if (f.getType() == RealmList.class) return new RealmList<>();
        if (f.getType() == RealmDictionary.class) return new RealmDictionary<>();
        return null;
    }

    private RealmObject findByKey(Class<?> cls, ClassInfo info, Object key) {
        List<RealmObject> table = tables.get(cls.getName());
        if (table == null) return null;
        for (RealmObject o : table) if (Objects.equals(get(info.primaryKey, o), key)) return o;
        return null;
    }

    /** Removes the records, and every link and list entry that points at them. */
    synchronized void deleteAll(Collection<? extends RealmObject> doomed) {
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : doomed) if (o.store() == this && !o.deleted) gone.add(o);
        if (gone.isEmpty()) return;
        for (List<RealmObject> table : tables.values()) table.removeIf(gone::contains);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                for (Field f : info(o.getClass()).persisted) {
                    Object v = get(f, o);
                    if (v instanceof RealmObject && gone.contains(v)) set(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(gone::contains);
                }
            }
        }
        for (RealmObject o : gone) o.deleted = true;
        for (Registration r : listeners) if (gone.contains(r.owner)) listeners.remove(r);
        version++;
    }

    private void attach(RealmObject o) {
        o.store = this;
        o.deleted = false;
        for (Field f : info(o.getClass()).backlinks) {
            Class<?> elementClass = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            set(f, o, RealmResults.linkingTo(this, elementClass, f.getAnnotation(LinkingObjects.class).value(), o));
        }
    }

    // ---- change listeners ----

    void addListener(Realm realm, Object listener, Object owner, Runnable fire) {
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        listeners.add(new Registration(realm, listener, owner, new Handler(looper), fire));
    }

    void removeListener(Object owner, Object listener) {
        for (Registration r : listeners) if (r.owner == owner && r.listener == listener) listeners.remove(r);
    }

    void removeListenersOf(Object owner) {
        for (Registration r : listeners) if (r.owner == owner) listeners.remove(r);
    }

    private void notifyListeners() {
        for (Registration r : listeners) {
            r.handler.post(() -> {
                if (listeners.contains(r)) r.fire.run();
            });
        }
    }

    static final class Registration {
        final Realm realm;
        final Object listener, owner;
        final Handler handler;
        final Runnable fire;

        Registration(Realm realm, Object listener, Object owner, Handler handler, Runnable fire) {
            this.realm = realm;
            this.listener = listener;
            this.owner = owner;
            this.handler = handler;
            this.fire = fire;
        }
    }

    // ---- reflection over the record classes ----

    static final class ClassInfo {
        final Class<?> cls;
        final List<Field> persisted = new ArrayList<>();
        final List<Field> backlinks = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        ClassInfo(Class<?> cls) {
            this.cls = cls;
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    byName.putIfAbsent(f.getName(), f);
                    RealmField rf = f.getAnnotation(RealmField.class);
                    if (rf != null) byName.put(rf.value().isEmpty() ? rf.name() : rf.value(), f);
                    if (f.isAnnotationPresent(LinkingObjects.class)) {
                        backlinks.add(f);
                        continue;
                    }
                    if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f;
                    persisted.add(f);
                }
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + cls.getSimpleName() + "'.");
            return f;
        }

        RealmObject newInstance() {
            try {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                return (RealmObject) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("A record class needs a constructor without arguments: " + cls, e);
            }
        }
    }

    static ClassInfo info(Class<?> cls) {
        synchronized (INFO) {
            return INFO.computeIfAbsent(cls, ClassInfo::new);
        }
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
