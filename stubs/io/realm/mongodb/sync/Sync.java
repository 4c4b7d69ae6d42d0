/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import java.util.HashMap;
import java.util.Map;

public class Sync {
    private final Map<String, SyncSession> sessions = new HashMap<>();

    public synchronized SyncSession getSession(SyncConfiguration configuration) {
        return sessions.computeIfAbsent(configuration.getPath(), p -> new SyncSession(configuration));
    }
}
