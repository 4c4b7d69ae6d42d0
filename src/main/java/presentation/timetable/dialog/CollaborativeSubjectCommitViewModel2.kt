/*
 * Loads a collaborative timetable invitation by id, exposes it and any error code as state flows,
 * and forwards accept or decline requests for that same id to the repository. acceptInvitation
 * must run first: it records the id that fetchTimetable and removeMember reuse. The init collector
 * also retries with that id whenever the auth user state emits while nothing has loaded yet.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.errors.ErrorCode2 as ErrorCode
import app.model.CollaborativeTimetableInvite
import app.repository.AuthRepository
import app.repository.CollaborativeRepository
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CollaborativeSubjectCommitViewModel2(
    application: Application,
    private val authRepository: AuthRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : AndroidViewModel(application) {
    
    /**
     * Set from each load result. When a load yields no invitation, this goes back to null, so the
     * next auth-state emission retries the load.
     */
    val timetableFlow = MutableStateFlow<CollaborativeTimetable?>(null)
    
    val errorFlow = MutableStateFlow<ErrorCode?>(null)

    /** The loaded invitation as the invitation sheet shows it (written from that caller); null while none is loaded. */
    val invitation: StateFlow<CollaborativeTimetableInvite?> = timetableFlow
        .map { it?.let(CollaborativeTimetableInvite::of) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    
    // Last requested invitation, reloaded when the auth state changes before it has loaded
    private var pendingInvitationId: String? = null
    
    init {
        viewModelScope.launch {
            authRepository.userState.collect {
                val loaded = timetableFlow.value != null
                if (!loaded) {
                    pendingInvitationId?.let {
                        acceptInvitation(it)
                    }
                }
            }
        }
    }
    
    fun acceptInvitation(invitationId: String) = viewModelScope.launch {
        pendingInvitationId = invitationId
        // Both flows are overwritten from the same result, so an earlier error clears only when
        // the new result's errorCode is null.
        collaborativeTimetableRepository.getInvitation(invitationId).let { result ->
            timetableFlow.value = result.invitation
            errorFlow.value = result.errorCode
        }
    }
    
    /**
     * Returns ERROR_UNKNOWN when no invitation id has been recorded, or when the repository call
     * yields null.
     */
    suspend fun fetchTimetable() =
        pendingInvitationId?.let { collaborativeTimetableRepository.acceptInvitation(it) }
            ?: ErrorCode.ERROR_UNKNOWN
    
    suspend fun removeMember() =
        pendingInvitationId?.let { collaborativeTimetableRepository.declineInvitation(it) }
            ?: ErrorCode.ERROR_UNKNOWN
}
