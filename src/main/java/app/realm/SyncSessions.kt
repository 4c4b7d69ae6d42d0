package app.realm

import io.realm.Realm
import io.realm.mongodb.sync.SyncConfiguration
import io.realm.mongodb.sync.SyncSession

/**
 * The sync session of a synced Realm, from its configuration's user's App.
 */
fun getSyncSession(realm: Realm): SyncSession {
    val config = realm.configuration as SyncConfiguration
    return config.user.app.sync.getSession(config)
}
