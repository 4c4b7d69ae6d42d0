/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb.sync;

import io.realm.Realm;

public interface RecoverOrDiscardUnsyncedChangesStrategy extends SyncClientResetStrategy {
    void onBeforeReset(Realm realm);

    void onAfterRecovery(Realm before, Realm after);

    void onAfterDiscard(Realm before, Realm after);

    void onManualResetFallback(SyncSession session, ClientResetRequiredError error);
}
