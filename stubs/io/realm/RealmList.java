/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A list field of a record: other records or plain values, kept in order. */
public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {}

    @SafeVarargs
    public RealmList(E... objects) { super(Arrays.asList(objects)); }

    public boolean isManaged() { return false; }

    public boolean isValid() { return true; }
}
