/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named queries a synced Realm subscribes to. */
public class SubscriptionSet {
    final Map<String, Subscription> byName = new LinkedHashMap<>();

    public synchronized Subscription find(String name) { return byName.get(name); }

    public synchronized int size() { return byName.size(); }

    public synchronized SubscriptionSet update(UpdateCallback callback) {
        MutableSubscriptionSet mutable = new MutableSubscriptionSet(new LinkedHashMap<>(byName));
        callback.update(mutable);
        byName.clear();
        byName.putAll(mutable.byName);
        return this;
    }

    public interface UpdateCallback { void update(MutableSubscriptionSet subscriptions); }
}
