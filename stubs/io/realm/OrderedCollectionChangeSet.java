/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

/** Indices of the objects deleted (in the old list), inserted and changed (in the new list) by a commit. */
public class OrderedCollectionChangeSet {
    private final int[] deletions, insertions, changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    public int[] getDeletions() { return deletions; }

    public int[] getInsertions() { return insertions; }

    public int[] getChanges() { return changes; }
}
