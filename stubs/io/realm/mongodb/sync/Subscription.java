/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import io.realm.RealmQuery;

public class Subscription {
    private final String name;
    private final RealmQuery<?> query;

    private Subscription(String name, RealmQuery<?> query) {
        this.name = name;
        this.query = query;
    }

    public static Subscription create(String name, RealmQuery<?> query) { return new Subscription(name, query); }

    public String getName() { return name; }

    public RealmQuery<?> getQuery() { return query; }
}
