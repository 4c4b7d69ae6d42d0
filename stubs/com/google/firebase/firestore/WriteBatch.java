// Replacement for Cloud Firestore's WriteBatch, which is not served here: writes queued and applied together to
// the in-memory FirebaseFirestore on commit; if one fails (an update of a missing document), none is applied.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    public interface Function {
        void apply(WriteBatch batch);
    }

    static final class Write {
        final DocumentReference ref;
        final Map<String, Object> data;
        final boolean merge;
        final boolean update;

        Write(DocumentReference ref, Map<String, Object> data, boolean merge, boolean update) {
            this.ref = ref;
            this.data = data;
            this.merge = merge;
            this.update = update;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef, FirebaseFirestore.toFields(data), false, false));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new Write(documentRef, FirebaseFirestore.toFields(data), options.merge, false));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new Write(documentRef, FirebaseFirestore.toFields(data), false, true));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(new Write(documentRef, null, false, false));
        return this;
    }

    /**
     * The batch can be committed again and still takes writes afterwards, while Firestore throws
     * IllegalStateException once commit has been called.
     */
    public Task<Void> commit() {
        return firestore.apply(writes);
    }
}
