package app.data

import androidx.lifecycle.LiveData
import io.realm.Realm

/**
 * INTERIM, to be deleted when the first-commit RealmManager (src/pending/java/app/data/RealmManager.kt) moves in:
 * that class needs MyApplication and app.sync, which are not in the build yet. It stands only as the type of
 * RealmDao's first constructor, with the three members RealmDao reads; no instance can be made, so every DAO
 * in the build works through its (Realm, partitionKey) constructor.
 */
class RealmManager private constructor() {
    fun getCurrentUserId(): String? = null

    fun getCurrentRealm(): Realm? = null

    fun getActiveRealmFlow(): LiveData<Realm?> = throw UnsupportedOperationException()
}
