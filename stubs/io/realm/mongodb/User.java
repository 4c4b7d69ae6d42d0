/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb;

public class User {
    private final App app;
    private final String id;
    volatile boolean loggedIn;

    User(App app, String id) {
        this.app = app;
        this.id = id;
    }

    public String getId() { return id; }

    public App getApp() { return app; }

    public boolean isLoggedIn() { return loggedIn; }

    public void logOut() throws AppException {
        loggedIn = false;
        app.loggedOut(this);
    }
}
