/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb;

import io.realm.mongodb.sync.Sync;
import java.util.LinkedHashMap;
import java.util.Map;

public class App {
    private final AppConfiguration configuration;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Sync sync = new Sync();
    private User current;

    public App(AppConfiguration configuration) { this.configuration = configuration; }

    public App(String appId) { this(new AppConfiguration.Builder(appId).build()); }

    public AppConfiguration getConfiguration() { return configuration; }

    public Sync getSync() { return sync; }

    /** Logs in with the credentials; the same credentials give the same user. */
    public synchronized User login(Credentials credentials) throws AppException {
        if (credentials == null || credentials.key() == null || credentials.key().isEmpty()) {
            throw new AppException(ErrorCode.INVALID_SESSION, "Credentials are empty");
        }
        String id = java.util.UUID.nameUUIDFromBytes(credentials.key().getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
        User user = users.get(id);
        if (user == null) {
            user = new User(this, id);
            users.put(id, user);
        }
        user.loggedIn = true;
        current = user;
        return user;
    }

    public synchronized User currentUser() { return current != null && current.loggedIn ? current : null; }

    public synchronized Map<String, User> allUsers() { return new LinkedHashMap<>(users); }

    synchronized void loggedOut(User user) {
        if (current == user) current = null;
    }
}
