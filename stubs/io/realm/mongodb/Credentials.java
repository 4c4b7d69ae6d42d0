/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb;

public class Credentials {
    private final String key;

    private Credentials(String key) { this.key = key; }

    String key() { return key; }

    public static Credentials jwt(String jwtToken) { return new Credentials("jwt:" + (jwtToken == null ? "" : jwtToken)); }

    public static Credentials anonymous() { return new Credentials("anonymous:" + java.util.UUID.randomUUID()); }
}
