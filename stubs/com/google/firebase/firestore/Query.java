// Replacement for Cloud Firestore's Query, which is not served here: filters the documents of one collection (or,
// for a collection group, of every collection with that id) of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String groupId;
    private final List<Object[]> equalities;

    Query(FirebaseFirestore firestore, String collectionPath, String groupId, List<Object[]> equalities) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.groupId = groupId;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> next = new ArrayList<>(equalities);
        next.add(new Object[] {field, FirebaseFirestore.toValue(value)});
        return new Query(firestore, collectionPath, groupId, next);
    }

    /** Every source reads the same in-memory data. */
    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(new QuerySnapshot(firestore.snapshots(this)));
    }

    /**
     * Calls the listener at once with the current results, then after each commit that is applied, on the thread
     * that committed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    boolean matches(DocumentReference ref, Map<String, Object> fields) {
        CollectionReference parent = ref.getParent();
        if (collectionPath != null ? !collectionPath.equals(parent.getPath()) : !groupId.equals(parent.getId())) {
            return false;
        }
        for (Object[] equality : equalities) {
            Object actual = fields.get((String) equality[0]);
            Object wanted = equality[1];
            boolean same = actual instanceof Number && wanted instanceof Number
                    ? ((Number) actual).doubleValue() == ((Number) wanted).doubleValue()
                    : Objects.equals(actual, wanted);
            if (!same || !fields.containsKey((String) equality[0])) return false;
        }
        return true;
    }
}
