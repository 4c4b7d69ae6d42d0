/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import io.realm.mongodb.AppException;

/** The link of a synced Realm to the server: here it only records whether it is started. */
public class SyncSession {
    private final SyncConfiguration configuration;
    private boolean started = true;

    SyncSession(SyncConfiguration configuration) { this.configuration = configuration; }

    public SyncConfiguration getConfiguration() { return configuration; }

    public synchronized void start() { started = true; }

    public synchronized void stop() { started = false; }

    public synchronized boolean isStarted() { return started; }

    public interface ErrorHandler { void onError(SyncSession session, AppException error); }
}
