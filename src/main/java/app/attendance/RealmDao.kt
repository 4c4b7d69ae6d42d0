package app.attendance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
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
        realmApp?.getCurrentUserId() ?: partitionKey

    /**
     * With the first constructor realm is null, so this throws if realmApp has no current realm.
     */
    internal val userId: String?
        @JvmName("userId") get() = getUserId()

    protected fun getRealm(): Realm =
        realmApp?.getCurrentRealm() ?: realm!!

    protected fun <T> switchRealm(wrapped: (Realm) -> LiveData<T>): LiveData<T> =
        realmApp?.let {
            realmApp.getActiveRealmFlow().switchMap {
                // A null or closed realm gives an empty MutableLiveData instead of calling wrapped.
                if (it == null || it.isClosed) {
                    MutableLiveData<T>()
                } else {
                    wrapped(it)
                }
            }
        } ?: if (!getRealm().isClosed()) {
            wrapped(getRealm())
        } else {
            MutableLiveData()
        }
}
