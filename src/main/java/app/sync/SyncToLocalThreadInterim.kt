package app.sync

import io.realm.RealmConfiguration

/**
 * INTERIM, to be deleted when the first-commit SyncToLocalThread (src/pending/java/app/sync/SyncToLocalThread.kt)
 * moves in: that class reads record ids (idValue, keyValue, primaryKey, lessonId, reminderId) that the records in
 * app/data/realm do not expose yet. It stands only as the type RealmManager holds while a synced Realm is open;
 * until then nothing is copied from the synced Realm to the local one.
 */
class SyncToLocalThread(
    private val localConfiguration: RealmConfiguration,
    private val syncConfiguration: RealmConfiguration,
) {
    fun stopSync() {}
}
