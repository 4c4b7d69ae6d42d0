package app.realm

import io.realm.Realm
import io.realm.mongodb.sync.SyncConfiguration
import io.realm.mongodb.sync.SyncSession

/** The sync session of a synced Realm (opened with a SyncConfiguration), from its user's app. */
fun getSyncSession(realm: Realm): SyncSession {
    val configuration = realm.configuration as SyncConfiguration
    return configuration.user.app.sync.getSession(configuration)
}
