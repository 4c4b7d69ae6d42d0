/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import io.realm.mongodb.sync.SubscriptionSet;
import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Realm implements java.io.Closeable {
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Realm async transactions");
        t.setDaemon(true);
        return t;
    });

    final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean closed;
    private SubscriptionSet subscriptions;

    Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(this, configuration);
    }

    // ---- opening ----

    public static synchronized void init(Context context) {
        if (RealmConfiguration.defaultDirectory == null) {
            RealmConfiguration.defaultDirectory = context.getFilesDir();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * The user agent argument is ignored in this stub.
     */
    public static void init(Context context, String userAgent) { init(context); }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() { return defaultConfiguration; }

    public static Realm getDefaultInstance() {
        RealmConfiguration config = getDefaultConfiguration();
        if (config == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(config);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        // Each call builds a new Realm, unlike Realm, which hands back its cached instance for the
        // same thread and configuration and counts references, so that close only releases it
        // after the matching number of calls.
        return new Realm(configuration);
    }

    /** Opens the Realm on a background thread and hands it over on the caller's looper thread. */
    public static RealmAsyncTask getInstanceAsync(RealmConfiguration configuration, Callback callback) {
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Realm instances can only be loaded asynchronously on a thread with a Looper.");
        Handler handler = new Handler(looper);
        Future<?> future = ASYNC.submit(() -> {
            try {
                getInstance(configuration).close();
                handler.post(() -> {
                    try {
                        callback.onSuccess(getInstance(configuration));
                    } catch (Throwable e) {
                        callback.onError(e);
                    }
                });
            } catch (Throwable e) {
                handler.post(() -> callback.onError(e));
            }
        });
        return task(future);
    }

    /** Deletes the Realm file; it must not be open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (RealmStore.isOpen(configuration.getPath())) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm.");
        }
        return new File(configuration.getPath()).delete();
    }

    public abstract static class Callback {
        public abstract void onSuccess(Realm realm);

        public void onError(Throwable exception) {}
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess { void onSuccess(); }

        interface OnError { void onError(Throwable error); }
    }

    public RealmConfiguration getConfiguration() { return configuration; }

    public String getPath() { return configuration.getPath(); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() {
        if (closed) return;
        if (isInTransaction()) cancelTransaction();
        closed = true;
        store.close(this);
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public boolean isEmpty() {
        checkOpen();
        return store.everything().isEmpty();
    }

    /** Records are shared by every Realm on the file, so they are always up to date. */
    public void refresh() { checkOpen(); }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.commit();
        } finally {
            store.writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            store.rollback();
        } finally {
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() { return !closed && store.writeLock.isHeldByCurrentThread(); }

    void checkInTransaction() {
        checkOpen();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Runs the transaction and commits it; any exception cancels it and is thrown on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /** Runs the transaction on a background thread with its own Realm; the callbacks come on the caller's looper. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        Looper looper = Looper.myLooper();
        Handler handler = looper == null ? null : new Handler(looper);
        RealmConfiguration config = configuration;
        Future<?> future = ASYNC.submit(() -> {
            Throwable failure = null;
            Realm bg = getInstance(config);
            try {
                bg.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                bg.close();
            }
            Throwable error = failure;
            Runnable callback = () -> {
                if (error == null) {
                    if (onSuccess != null) onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    android.util.Log.e("Realm", "Async transaction failed", error);
                }
            };
            // With no looper the callback runs on the background thread, unlike Realm, which
            // throws IllegalStateException when onSuccess or onError is given on a thread that
            // cannot deliver callbacks.
            if (handler != null) handler.post(callback);
            else callback.run();
        });
        return task(future);
    }

    private static RealmAsyncTask task(Future<?> future) {
        return new RealmAsyncTask() {
            @Override
            public void cancel() { future.cancel(false); }

            @Override
            public boolean isCancelled() { return future.isCancelled(); }
        };
    }

    // ---- reading ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, () -> store.all(clazz));
    }

    // ---- writing ----

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return (E) store.copy((RealmObject) object, update, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealm(E object) { return copy(object, false); }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) { return copy(object, true); }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : snapshot(objects)) out.add(copy(o, false));
        return out;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : snapshot(objects)) out.add(copy(o, true));
        return out;
    }

    private static <E> List<E> snapshot(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E o : objects) list.add(o);
        return list;
    }

    public void insert(RealmModel object) { copy(object, false); }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel o : snapshot(objects)) copy(o, false);
    }

    public void insertOrUpdate(RealmModel object) { copy(object, true); }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : snapshot(objects)) copy(o, true);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteAll(new ArrayList<RealmObject>((List) store.all(clazz)));
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll(store.everything());
    }

    /** An unmanaged deep copy of a managed record. */
    public <E extends RealmModel> E copyFromRealm(E object) { return copyFromRealm(object, Integer.MAX_VALUE); }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        checkOpen();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) detach((RealmObject) object, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        IdentityHashMap<RealmObject, RealmObject> cache = new IdentityHashMap<>();
        for (E o : objects) {
            @SuppressWarnings("unchecked") E copy = (E) detach((RealmObject) o, Integer.MAX_VALUE, cache);
            out.add(copy);
        }
        return out;
    }

    private static RealmObject detach(RealmObject source, int depth, IdentityHashMap<RealmObject, RealmObject> cache) {
        RealmObject done = cache.get(source);
        if (done != null) return done;
        RealmStore.ClassInfo info = RealmStore.info(source.getClass());
        RealmObject copy = info.newInstance();
        cache.put(source, copy);
        for (Field f : info.persisted) {
            Object v = RealmStore.get(f, source);
            if (v instanceof RealmObject) {
                v = depth > 0 ? detach((RealmObject) v, depth - 1, cache) : null;
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) {
                    if (!(e instanceof RealmObject)) list.add(e);
                    else if (depth > 0) list.add(detach((RealmObject) e, depth - 1, cache));
                }
                v = list;
            }
            RealmStore.set(f, copy, v);
        }
        return copy;
    }

    // ---- change listeners ----

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        store.addListener(this, listener, this, () -> {
            if (!closed) listener.onChange(this);
        });
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) { store.removeListener(this, listener); }

    public void removeAllChangeListeners() {
        checkOpen();
        for (RealmStore.Registration r : store.listeners) if (r.realm == this) store.listeners.remove(r);
    }

    // ---- sync ----

    /** The subscriptions of a synced Realm. */
    public synchronized SubscriptionSet getSubscriptions() {
        if (!(configuration instanceof io.realm.mongodb.sync.SyncConfiguration)) {
            throw new IllegalStateException("This method is only available for synchronized Realms.");
        }
        if (subscriptions == null) subscriptions = ((io.realm.mongodb.sync.SyncConfiguration) configuration).subscriptionSet();
        return subscriptions;
    }
}
