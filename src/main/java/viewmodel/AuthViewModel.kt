package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.data.plannerQuery
import app.livedata.BooleanPrefLiveData
import app.repository.PlannerRepository
import app.repository.TermRepository
import preferences.AppPreferences
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * The cloud sync page's state (missing from the first commit; written from its callers, CloudSyncPreferenceFragment
 * and its SyncSection): whether sync is switched on, and whether the local planners still wait to be moved into the
 * synced store (the synced store is active and has none of them, while the local store has some).
 */
class AuthViewModel(
    application: Application,
    private val store: PlannerRepository,
    @Suppress("unused") private val terms: TermRepository,
) : AndroidViewModel(application) {
    private val realmManager = (application as MyApplication).createDatabase()
    private val syncEnabled = BooleanPrefLiveData(AppPreferences.getPreferences(application), "pref_sync_enabled", false)

    fun isSyncEnabled(): LiveData<Boolean> = syncEnabled

    fun isUploadPending(): LiveData<Boolean> = realmManager.getIsSyncRealmFlow().switchMap { synced ->
        liveData {
            val local = realmManager.getLocalRealm()?.let { PlannerRepository(getApplication(), it.plannerQuery()) }
            emit(synced && store.getAllPlanners().isEmpty() && local?.getAllPlanners().orEmpty().isNotEmpty())
        }
    }
}

class AuthViewModelFactory(
    private val application: Application,
    private val store: PlannerRepository,
    private val terms: TermRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(application, store, terms) as T
}
