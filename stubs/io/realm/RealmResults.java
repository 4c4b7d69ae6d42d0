/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.util.*;
import java.util.function.Supplier;

/** The live result of a query: it runs the query again whenever the records have changed since its last run. */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final Realm realm;
    private final Supplier<List<E>> query;
    private List<E> rows = Collections.emptyList();
    private long seenVersion = -1;

    RealmResults(RealmStore store, Realm realm, Supplier<List<E>> query) {
        this.store = store;
        this.realm = realm;
        this.query = query;
    }

    /** The records of elementClass whose field points at target (a @LinkingObjects field). */
    static <E> RealmResults<E> linkingTo(RealmStore store, Class<E> elementClass, String field, RealmObject target) {
        return new RealmResults<>(store, null, () -> {
            List<E> out = new ArrayList<>();
            for (E e : store.all(elementClass)) {
                Object v = RealmStore.get(RealmStore.info(elementClass).field(field), e);
                if (v == target || (v instanceof List && ((List<?>) v).stream().anyMatch(x -> x == target))) out.add(e);
            }
            return out;
        });
    }

    private synchronized List<E> rows() {
        // Results on any thread rerun as soon as the shared store's version moves, even for
        // another thread's copies and deletions before that thread commits; in Realm a thread sees
        // other threads' changes only after they commit and its own Realm refreshes.
        if (seenVersion != store.version) {
            seenVersion = store.version;
            rows = query.get();
        }
        return rows;
    }

    @Override
    public E get(int index) { return rows().get(index); }

    @Override
    public int size() { return rows().size(); }

    /** Iterates over a snapshot of the results, so records may be deleted or changed while iterating, as Realm allows. */
    @Override
    public Iterator<E> iterator() { return new ArrayList<>(rows()).iterator(); }

    public Realm getRealm() { return realm != null ? realm : store.anyRealm(); }

    /**
     * This is true even for findAllAsync results, which are filled at once here; in Realm an async
     * result reports false until its background query has finished.
     */
    public boolean isLoaded() { return true; }

    public boolean load() { return true; }

    public boolean isValid() { return RealmStore.isOpen(store.path) && (realm == null || !realm.isClosed()); }

    public boolean isManaged() { return true; }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(size() - 1);
    }

    public RealmQuery<E> where() {
        @SuppressWarnings("unchecked") Class<E> cls = isEmpty() ? null : (Class<E>) get(0).getClass();
        return new RealmQuery<>(getRealm(), cls, () -> new ArrayList<E>(rows())).withStore(store);
    }

    public RealmResults<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmResults<E> sort(String field, Sort order) { return where().sort(field, order).findAll(); }

    /** Deletes every record in the results; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        store.checkWriting();
        List<RealmObject> doomed = new ArrayList<>();
        for (E e : rows()) doomed.add((RealmObject) e);
        store.deleteAll(doomed);
        return !doomed.isEmpty();
    }

    public boolean deleteFirstFromRealm() {
        store.checkWriting();
        if (isEmpty()) return false;
        store.deleteAll(Collections.singletonList((RealmObject) get(0)));
        return true;
    }

    public boolean deleteLastFromRealm() {
        store.checkWriting();
        if (isEmpty()) return false;
        store.deleteAll(Collections.singletonList((RealmObject) get(size() - 1)));
        return true;
    }

    public Number max(String field) { return where().max(field); }

    public Number min(String field) { return where().min(field); }

    public Number sum(String field) { return where().sum(field); }

    public double average(String field) { return where().average(field); }

    // ---- change listeners: called on the registering looper thread after each commit ----

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(getRealm(), listener, this, () -> {
            if (isValid()) listener.onChange(this);
        });
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        final List<E>[] before = new List[]{new ArrayList<>(rows())};
        store.addListener(getRealm(), listener, this, () -> {
            if (!isValid()) return;
            List<E> old = before[0];
            List<E> now = new ArrayList<>(rows());
            before[0] = now;
            Set<Object> oldSet = Collections.newSetFromMap(new IdentityHashMap<>());
            oldSet.addAll(old);
            Set<Object> newSet = Collections.newSetFromMap(new IdentityHashMap<>());
            newSet.addAll(now);
            List<Integer> deletions = new ArrayList<>(), insertions = new ArrayList<>(), changes = new ArrayList<>();
            for (int i = 0; i < old.size(); i++) if (!newSet.contains(old.get(i))) deletions.add(i);
            // Every row kept from before counts as changed, whether it was modified or not; Realm
            // lists only the rows whose values changed.
            for (int i = 0; i < now.size(); i++) (oldSet.contains(now.get(i)) ? changes : insertions).add(i);
            listener.onChange(this, new OrderedCollectionChangeSet(ints(deletions), ints(insertions), ints(changes)));
        });
    }

    private static int[] ints(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) { store.removeListener(this, listener); }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) { store.removeListener(this, listener); }

    public void removeAllChangeListeners() { store.removeListenersOf(this); }
}
