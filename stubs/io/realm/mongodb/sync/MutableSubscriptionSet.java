/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import java.util.Map;

public class MutableSubscriptionSet {
    final Map<String, Subscription> byName;

    MutableSubscriptionSet(Map<String, Subscription> byName) { this.byName = byName; }

    /** Adds the subscription, or replaces the one of the same name. */
    public Subscription add(Subscription subscription) {
        byName.put(subscription.getName(), subscription);
        return subscription;
    }

    public boolean remove(String name) { return byName.remove(name) != null; }

    public boolean removeAll() {
        boolean any = !byName.isEmpty();
        byName.clear();
        return any;
    }
}
