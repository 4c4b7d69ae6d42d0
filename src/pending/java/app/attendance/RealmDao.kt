package app.attendance

import androidx.lifecycle.G_2
import androidx.lifecycle.L_2
import androidx.lifecycle.i0_2
import app.data.RealmManager
import io.realm.Realm

/**
 * Exactly one of realmApp or realm is set, depending on the constructor; the accessors try
 * realmApp first.
 */
abstract class RealmDao {
    private val realmApp: RealmManager?
    private val realm: Realm?
    private val partitionKey: String?

    /** Use the partition key of the current user and the stored realm */
    constructor(realmApp: RealmManager) {
        this.realmApp = realmApp
        realm = null
        partitionKey = null
    }

    /** Use a given realm and partition value */
    constructor(realm: Realm, partitionKey: String?) {
        this.realmApp = null
        this.realm = realm
        this.partitionKey = partitionKey
    }

    /**
     * With realmApp set, a missing current user gives null, because partitionKey is null in that
     * case.
     */
    protected fun getUserId(): String? =
        realmApp?.currentUserId ?: partitionKey

    /**
     * With the first constructor realm is null, so this throws if realmApp has no current realm.
     */
    protected fun getRealm(): Realm =
        realmApp?.currentRealm ?: realm!!

    protected fun <T> switchRealm(wrapped: (Realm) -> G_2<T>): G_2<T> =
        realmApp?.let {
            i0_2.b(realmApp.activeRealmFlow) {
                // A null or closed realm gives an empty L_2 instead of calling wrapped.
                if (it == null || it.isClosed) {
                    L_2<T>()
                } else {
                    wrapped(it)
                }
            }
        } ?: if (!getRealm().isClosed()) {
            wrapped(getRealm())
        } else {
            L_2()
        }
}
