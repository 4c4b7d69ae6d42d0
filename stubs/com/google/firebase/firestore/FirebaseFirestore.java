// Replacement for Cloud Firestore's client (com.google.firebase:firebase-firestore), which is not served here and
// whose server cannot be reached: one in-memory database for the process. Documents are kept by path
// ("collection/doc/collection/doc"), values stored as Firestore stores them (whole numbers as Long, Float as
// Double, maps and lists copied). Writes apply at once; reads, from any Source, see every write made so far.
// Snapshot listeners of queries are called on registration and after each applied commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path -> fields; sorted, so queries return documents in path order. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private final CopyOnWriteArrayList<Object[]> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** All documents in every collection named collectionId, wherever it sits. */
    public Query collectionGroup(String collectionId) {
        return new Query(this, null, collectionId, new ArrayList<>());
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public Task<Void> runBatch(WriteBatch.Function function) {
        WriteBatch batch = batch();
        function.apply(batch);
        return batch.commit();
    }

    synchronized DocumentSnapshot snapshot(DocumentReference ref) {
        Map<String, Object> fields = documents.get(ref.getPath());
        return new DocumentSnapshot(ref, fields == null ? null : copy(fields));
    }

    /**
     * The first call comes at once, on the registering thread, before this returns; Firestore
     * delivers it later, on the main thread by default.
     */
    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Object[] entry = {query, listener};
        listeners.add(entry);
        listener.onEvent(new QuerySnapshot(snapshots(query)), null);
        return () -> listeners.remove(entry);
    }

    /**
     * Every listener is called after each applied commit, on the committing thread, even if its
     * results are unchanged; Firestore calls a listener only when its query's results change.
     */
    @SuppressWarnings("unchecked")
    private void notifyListeners() {
        for (Object[] entry : listeners) {
            ((EventListener<QuerySnapshot>) entry[1]).onEvent(new QuerySnapshot(snapshots((Query) entry[0])), null);
        }
    }

    synchronized List<DocumentSnapshot> snapshots(Query query) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            DocumentReference ref = new DocumentReference(this, entry.getKey());
            if (query.matches(ref, entry.getValue())) {
                result.add(new DocumentSnapshot(ref, copy(entry.getValue())));
            }
        }
        return result;
    }

    Task<Void> apply(List<WriteBatch.Write> writes) {
        Task<Void> result = applyWrites(writes);
        if (result.isSuccessful()) notifyListeners();
        return result;
    }

    private synchronized Task<Void> applyWrites(List<WriteBatch.Write> writes) {
        TreeMap<String, Map<String, Object>> next = new TreeMap<>(documents);
        for (WriteBatch.Write write : writes) {
            String path = write.ref.getPath();
            Map<String, Object> old = next.get(path);
            if (write.data == null) {
                next.remove(path);
            } else if (write.update) {
                if (old == null) {
                    // The task fails with an IllegalStateException; Firestore fails it with a
                    // FirebaseFirestoreException whose code is NOT_FOUND.
                    return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
                }
                Map<String, Object> fields = copy(old);
                // A dotted key becomes one top-level field named as written; Firestore's update
                // reads it as a path into nested maps.
                fields.putAll(write.data);
                next.put(path, fields);
            } else {
                next.put(path, write.merge && old != null ? merge(old, write.data) : write.data);
            }
        }
        documents.clear();
        documents.putAll(next);
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> data) {
        Map<String, Object> result = copy(old);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object before = result.get(e.getKey());
            if (before instanceof Map && e.getValue() instanceof Map) {
                result.put(e.getKey(), merge((Map<String, Object>) before, (Map<String, Object>) e.getValue()));
            } else {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    private static Map<String, Object> copy(Map<String, Object> fields) {
        return toFields(fields);
    }

    /** Copies caller data the way Firestore stores it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        // Any object that is not a map throws here, where Firestore also writes a plain object's
        // properties.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only maps of fields can be written here, not " + data);
        }
        return (Map<String, Object>) toValue(data);
    }

    static Object toValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(toValue(item));
            return list;
        }
        return value;
    }
}
