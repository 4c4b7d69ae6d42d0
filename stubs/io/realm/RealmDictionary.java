/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.util.LinkedHashMap;

/** A map field of a record, keyed by strings. */
public class RealmDictionary<V> extends LinkedHashMap<String, V> {
    private static final long serialVersionUID = 1L;
}
