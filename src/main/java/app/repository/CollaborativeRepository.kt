/*
 * Keeps the signed-in user's shared timetables, lessons and occurrences in state flows, and
 * performs the membership and invitation writes against Firestore. Three snapshot listeners and an
 * auth listener, started in init, store the latest raw documents and call refresh. refresh filters
 * them by the current uid and republishes all three flows. One-shot reads such as getTimetable and
 * fetchTimetables go to Firestore directly, while getLesson and getOccurrence only search the
 * flows' current values. Writes check the stored roles map first and report outcomes as an
 * ErrorCode2, a null id or a Boolean.
 */
package app.repository

import android.util.Log
import app.errors.ErrorCode2
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.data.model.FirebaseUser
import java.time.LocalDateTime

/**
 * Shared timetables of the signed-in user, their lessons and occurrences, members and invitations.
 * Timetables live in collaborativeTimetables/{timetable} with roles {uid: {role}}; lessons and
 * occurrences below them (see CollaborativeLessonRepository); invitations in
 * collaborativeInvitations/{invitation}. Listeners keep the user's timetables, lessons and
 * occurrences in the flows below.
 */
class CollaborativeRepository {
    /**
     * Collection names and the role strings stored under roles.{uid}.role; OWNER and MEMBER are
     * compared with the values of the parsed roles map, so they must match what insertTimetable
     * and acceptInvitation write.
     */
    companion object {
        private val TAG = CollaborativeRepository::class.simpleName
        private const val TIMETABLES = "collaborativeTimetables"
        private const val INVITATIONS = "collaborativeInvitations"
        private const val OWNER = "owner"
        private const val MEMBER = "member"

        /** An invitation can be accepted for this many days after it is made. */
        private const val INVITATION_DAYS = 7L
    }

    /** What an invitation leads to: its timetable, or the reason it cannot be used. */
    class InvitationResult(val invitation: CollaborativeTimetable?, val errorCode: ErrorCode2?)

    @Volatile private var timetableDocs = emptyList<DocumentSnapshot>()
    @Volatile private var lessonDocs = emptyList<DocumentSnapshot>()
    @Volatile private var occurrenceDocs = emptyList<DocumentSnapshot>()

    /**
     * Backing flows, all replaced in one refresh. A StateFlow does not re-emit a value equal to
     * its current one, so a rebuild that changes nothing reaches no collector.
     */
    private val timetablesState = MutableStateFlow<List<CollaborativeTimetable>>(emptyList())
    private val occurrencesState = MutableStateFlow<List<CollaborativeLessonOccurrence>>(emptyList())
    private val lessonsState = MutableStateFlow<List<CollaborativeLesson>>(emptyList())

    init {
        val db = Firebase.firestore
        /**
         * Listens to the whole timetables collection, not only the user's; membership filtering
         * happens in refresh. On error the snapshot is null, so the previous documents stay and
         * the error is only logged.
         */
        db.collection(TIMETABLES).addSnapshotListener { snapshot, error ->
            if (error != null) Log.e(TAG, "Listening to collaborative timetables failed", error)
            snapshot?.let { timetableDocs = it.documents; refresh() }
        }
        /**
         * collectionGroup matches every collection with this id at any depth, so one listener
         * reaches the lessons stored below every timetable.
         */
        db.collectionGroup("collaborativeLessons").addSnapshotListener { snapshot, error ->
            if (error != null) Log.e(TAG, "Listening to collaborative lessons failed", error)
            snapshot?.let { lessonDocs = it.documents; refresh() }
        }
        db.collectionGroup("collaborativeLessonOccurrences").addSnapshotListener { snapshot, error ->
            if (error != null) Log.e(TAG, "Listening to collaborative lesson occurrences failed", error)
            snapshot?.let { occurrenceDocs = it.documents; refresh() }
        }
        /**
         * Re-filters on sign-in or sign-out: the stored documents stay the same, but the uid used
         * to select them changes.
         */
        Firebase.auth.addAuthStateListener { refresh() }
    }

    /** Rebuilds the flows from the last documents seen, keeping what the signed-in user may read. */
    @Synchronized
    private fun refresh() {
        // The uid is read once, so all three lists are filtered for the same user. With nobody
        // signed in, own is empty, and the other two lists then match nothing either. Synchronized
        // because four listeners may call this.
        val uid = Firebase.auth.uid
        // A timetable is kept when the uid is a key of its roles map, whatever the role; documents
        // that fail to parse drop out in parseTimetable.
        val own = timetableDocs.mapNotNull { parseTimetable(it) }.filter { uid != null && it.roles.containsKey(uid) }
        val byId = own.associateBy { it.id }
        val ownOccurrences = occurrenceDocs.mapNotNull { doc ->
            val data = doc.data ?: return@mapNotNull null
            // A missing or non-string timetableId casts to null, which is never a key of byId, so
            // such an occurrence is dropped.
            if (data["timetableId"] as? String !in byId) return@mapNotNull null
            // The lesson id is the grandparent of the document (occurrence, then its collection,
            // then the lesson document); it is null if that collection sits at the top level.
            try {
                // Occurrences are stored below their lesson document.
                CollaborativeLessonOccurrence.fromMap(doc.id, doc.reference.parent.parent?.id, data)
            } catch (e: Exception) {
                Log.e(TAG, "Deserialization of document failed. ID: ${doc.id}", e)
                null
            }
        }
        val ownLessons = lessonDocs.mapNotNull { doc ->
            val data = doc.data ?: return@mapNotNull null
            val timetable = byId[data["timetableId"] as? String] ?: return@mapNotNull null
            CollaborativeLesson.fromMap(doc.id, timetable, data).apply {
                // Each lesson gets the occurrences whose lessonId equals its id, or an empty list;
                // this is a scan of all occurrences per lesson.
                occurrences = ownOccurrences.filter { it.lessonId == id }
            }
        }
        // The three flows are set one after another, so a collector of one flow can briefly see it
        // ahead of the others.
        timetablesState.value = own
        occurrencesState.value = ownOccurrences
        lessonsState.value = ownLessons
    }

    /**
     * Returns null for a document with no data or one that fromMap rejects, logging its id. The
     * listeners and the one-shot reads both use it, so both drop the same documents.
     */
    private fun parseTimetable(doc: DocumentSnapshot): CollaborativeTimetable? {
        val data = doc.data ?: return null
        return try {
            @Suppress("UNCHECKED_CAST")
            CollaborativeTimetable.fromMap(doc.id, data as Map<String, Any>)
        } catch (e: Exception) {
            Log.e(TAG, "Deserialization of document failed. ID: ${doc.id}", e)
            null
        }
    }

    /**
     * Performs no membership check; each caller decides what the roles allow.
     */
    private suspend fun readTimetable(timetableId: String): CollaborativeTimetable? =
        parseTimetable(Firebase.firestore.collection(TIMETABLES).document(timetableId).get().await())

    /**
     * Turns the parsed uid-to-role map back into the stored shape; for example {a: owner} becomes
     * {a: {role: owner}}. Whole-map writes below use it so they keep that format.
     */
    private fun rolesOf(timetable: CollaborativeTimetable) =
        timetable.roles.mapValues { mapOf("role" to it.value) }

    fun getTimetablesFlow(): Flow<List<CollaborativeTimetable>> = timetablesState

    fun getLessonsWithOccurrences(): Flow<List<CollaborativeLesson>> = lessonsState

    fun getLessonOccurrences(): StateFlow<List<CollaborativeLessonOccurrence>> = occurrencesState

    /**
     * Emits null until the listener delivers a timetable with this id, or after the user loses
     * access to it. distinctUntilChanged passes only changes of that one timetable. A null id
     * matches nothing.
     */
    fun observeTimetable(timetableId: String?): Flow<CollaborativeTimetable?> =
        timetablesState.map { list -> list.firstOrNull { it.id == timetableId } }.distinctUntilChanged()

    /** Null when the timetable does not exist or the signed-in user is not one of its members. */
    suspend fun getTimetable(timetableId: String?): CollaborativeTimetable? {
        // Returns null before any read when nobody is signed in or there is no id. Membership is
        // checked on a fresh read, not on the flows.
        val uid = Firebase.auth.uid ?: return null
        if (timetableId.isNullOrEmpty()) return null
        return try {
            readTimetable(timetableId)?.takeIf { it.roles.containsKey(uid) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting collaborative timetable", e)
            null
        }
    }

    /**
     * Source.DEFAULT asks the server and falls back to the cache when offline. The whole
     * collection is read and then filtered to the user's memberships locally.
     */
    suspend fun fetchTimetables(): List<CollaborativeTimetable> {
        val uid = Firebase.auth.uid ?: return emptyList()
        return try {
            Firebase.firestore.collection(TIMETABLES).get(Source.DEFAULT).await().documents
                .mapNotNull { parseTimetable(it) }
                .filter { it.roles.containsKey(uid) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting collaborative timetables", e)
            emptyList()
        }
    }

    /**
     * Searches only the current listener state, so it returns null before the first snapshot
     * arrives even if the lesson exists.
     */
    suspend fun getLesson(lessonId: String): CollaborativeLesson? =
        lessonsState.value.firstOrNull { it.id == lessonId }

    suspend fun getOccurrence(occurrenceId: String): CollaborativeLessonOccurrence? =
        occurrencesState.value.firstOrNull { it.id == occurrenceId }

    /** Makes the signed-in user the owner of a new shared timetable; returns its id, or null. */
    suspend fun insertTimetable(timetable: CollaborativeTimetable): String? {
        // The creator's roles entry overrides any roles from toMap, because the right-hand map of
        // + wins on duplicate keys. createdOn falls back to now, stored as LocalDateTime's ISO
        // text.
        val uid = Firebase.auth.uid ?: return null
        return try {
            // document() with no path makes a random id locally, so the id is known before the
            // write and is returned after the commit.
            val ref = Firebase.firestore.collection(TIMETABLES).document()
            val data = timetable.toMap() + mapOf(
                "roles" to mapOf(uid to mapOf("role" to OWNER)),
                "createdOn" to (timetable.createdOn ?: LocalDateTime.now()).toString()
            )
            Firebase.firestore.batch().set(ref, data).commit().await()
            ref.id
        } catch (e: Exception) {
            Log.e(TAG, "Error inserting collaborative timetable", e)
            null
        }
    }

    /** Writes the timetable's fields; its members and creation time stay as stored. */
    suspend fun updateTimetable(timetable: CollaborativeTimetable): Boolean {
        // A missing timetable or a non-member gives false without writing. update changes only the
        // given keys, and it throws if the document no longer exists, which gives false.
        getTimetable(timetable.id) ?: return false
        return try {
            Firebase.firestore.collection(TIMETABLES).document(timetable.id).update(timetable.toMap()).await()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error updating collaborative timetable", e)
            false
        }
    }

    suspend fun deleteSubject(timetableId: String?, subject: CollaborativeSubject): ErrorCode2? {
        // Requires membership, not ownership.
        val timetable = getTimetable(timetableId) ?: return ErrorCode2.ERROR_TIMETABLE_NOT_FOUND
        return try {
            // Writes back the whole subjects map without the key subject.id, each remaining
            // subject converted with toMap. An id that is absent still rewrites the unchanged map.
            Firebase.firestore.collection(TIMETABLES).document(timetable.id)
                .update(mapOf("subjects" to (timetable.subjects - subject.id).mapValues { it.value.toMap() }))
                .await()
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting collaborative subject", e)
            ErrorCode2.ERROR_UNKNOWN
        }
    }

    /** Only the owner deletes; the timetable goes with its lessons, occurrences and invitations. */
    suspend fun deleteTimetable(timetableId: String): ErrorCode2? {
        val uid = Firebase.auth.uid ?: return ErrorCode2.ERROR_UNAUTHENTICATED
        val db = Firebase.firestore
        return try {
            val timetable = readTimetable(timetableId) ?: return ErrorCode2.ERROR_TIMETABLE_NOT_FOUND
            // Ownership is checked on a fresh read, not on the flows.
            if (!timetable.isOwner(uid)) return ErrorCode2.ERROR_ILLEGAL_ROLE
            // Every delete is queued on one batch and committed once, so the timetable and its
            // lessons, occurrences and invitations are removed together or not at all. The queries
            // before the commit fix which documents are included.
            val batch = db.batch()
            val timetableRef = db.collection(TIMETABLES).document(timetableId)
            // Children are found through collection groups by their timetableId field, not by
            // their path under the timetable.
            for (group in listOf("collaborativeLessonOccurrences", "collaborativeLessons")) {
                db.collectionGroup(group).whereEqualTo("timetableId", timetableId).get(Source.DEFAULT).await()
                    .documents.forEach { batch.delete(it.reference) }
            }
            db.collection(INVITATIONS).whereEqualTo("timetableId", timetableId).get(Source.DEFAULT).await()
                .documents.forEach { batch.delete(it.reference) }
            batch.delete(timetableRef).commit().await()
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting collaborative timetable", e)
            ErrorCode2.ERROR_UNKNOWN
        }
    }

    /** The signed-in member leaves; the owner cannot leave, only delete. */
    suspend fun quitTimetable(timetableId: String): ErrorCode2? {
        val uid = Firebase.auth.uid ?: return ErrorCode2.ERROR_UNAUTHENTICATED
        // allowed receives the stored roles: the caller may leave unless their own role is owner.
        // removeRole checks that the caller is a member first.
        return removeRole(timetableId, uid) { it[uid] != OWNER }
    }

    /** The owner removes another member. */
    suspend fun deleteMember(timetableId: String, userId: String): ErrorCode2? {
        val uid = Firebase.auth.uid ?: return ErrorCode2.ERROR_UNAUTHENTICATED
        // Only an owner may remove someone, and never themselves. The target must still be in
        // roles, which removeRole checks first.
        return removeRole(timetableId, userId) { it[uid] == OWNER && userId != uid }
    }

    /**
     * The checks run in order, and the first failure gives the code: missing timetable, then
     * userId not in roles, then the caller's rule. On success the whole roles map is written back
     * without userId.
     */
    private suspend fun removeRole(timetableId: String, userId: String, allowed: (Map<String, String>) -> Boolean): ErrorCode2? {
        return try {
            val timetable = readTimetable(timetableId) ?: return ErrorCode2.ERROR_TIMETABLE_NOT_FOUND
            if (!timetable.roles.containsKey(userId)) return ErrorCode2.ERROR_NOT_TIMETABLE_MEMBER
            if (!allowed(timetable.roles)) return ErrorCode2.ERROR_ILLEGAL_ROLE
            Firebase.firestore.collection(TIMETABLES).document(timetableId)
                .update(mapOf("roles" to rolesOf(timetable) - userId)).await()
            null
        } catch (e: Exception) {
            Log.e(TAG, "Error removing timetable member", e)
            ErrorCode2.ERROR_UNKNOWN
        }
    }

    /** Members known to the timetable among userIds; profiles are not stored, so only ids come back. */
    suspend fun fetchMembers(timetableId: String, userIds: List<String>): List<FirebaseUser> {
        // Keeps, in the given order, the ids that are role keys and drops the rest. Each
        // FirebaseUser is built from its id alone.
        val timetable = getTimetable(timetableId) ?: return emptyList()
        return userIds.filter { timetable.roles.containsKey(it) }.map { FirebaseUser(it) }
    }

    /** A new single-use invitation to a timetable the signed-in user owns; returns its id, or null. */
    suspend fun createInvitation(timetableId: String): String? {
        val uid = Firebase.auth.uid ?: return null
        return try {
            // Gives null both for a missing timetable and for a caller who is not its owner.
            if (readTimetable(timetableId)?.isOwner(uid) != true) return null
            val ref = Firebase.firestore.collection(INVITATIONS).document()
            // The times are local times with no zone. An invitation made on day d at 10:00 expires
            // on day d+7 at 10:00.
            val now = LocalDateTime.now()
            val data = mapOf(
                "timetableId" to timetableId,
                "createdBy" to uid,
                "createdOn" to now.toString(),
                "expiresOn" to now.plusDays(INVITATION_DAYS).toString(),
                "accepted" to false
            )
            Firebase.firestore.batch().set(ref, data).commit().await()
            ref.id
        } catch (e: Exception) {
            Log.e(TAG, "Error creating invitation", e)
            null
        }
    }

    /** Reads an invitation that the signed-in user may still accept, and its timetable. */
    private suspend fun openInvitation(invitationId: String): Pair<CollaborativeTimetable?, ErrorCode2?> {
        // Checks in order: signed in, non-blank id, invitation exists, not yet accepted, not
        // expired, timetable exists. The first failure decides the code.
        Firebase.auth.uid ?: return null to ErrorCode2.ERROR_UNAUTHENTICATED
        if (invitationId.isBlank()) return null to ErrorCode2.ERROR_MISSING_ARGUMENT
        val data = Firebase.firestore.collection(INVITATIONS).document(invitationId).get().await().data
            ?: return null to ErrorCode2.ERROR_INVITE_NOT_FOUND
        // Only a stored true counts as accepted; a missing field passes.
        if (data["accepted"] == true) return null to ErrorCode2.ERROR_INVITE_ALREADY_PROCESSED
        // expiresOn must be a string that LocalDateTime.parse accepts; otherwise the cast or the
        // parse throws, and the public callers turn that into ERROR_UNKNOWN. At exactly the expiry
        // time the invitation is still open.
        if (LocalDateTime.parse(data["expiresOn"] as String).isBefore(LocalDateTime.now())) {
            return null to ErrorCode2.ERROR_INVITE_EXPIRED
        }
        // The timetable is read without a membership check, because the invitee need not be a
        // member.
        val timetable = readTimetable(data["timetableId"] as String)
            ?: return null to ErrorCode2.ERROR_TIMETABLE_NOT_FOUND
        return timetable to null
    }

    /**
     * Any exception from openInvitation, such as a failed read or a malformed field, becomes
     * ERROR_UNKNOWN with no timetable.
     */
    suspend fun getInvitation(invitationId: String): InvitationResult = try {
        openInvitation(invitationId).let { (timetable, error) -> InvitationResult(timetable, error) }
    } catch (e: Exception) {
        Log.e(TAG, "Error getting invitation", e)
        InvitationResult(null, ErrorCode2.ERROR_UNKNOWN)
    }

    /** Joins the signed-in user to the invitation's timetable as a member and uses the invitation up. */
    suspend fun acceptInvitation(invitationId: String): ErrorCode2? = try {
        val (timetable, error) = openInvitation(invitationId)
        val uid = Firebase.auth.uid
        when {
            error != null -> error
            // openInvitation returns either a timetable or an error, so only a null uid reaches
            // this branch, for example after a sign-out in between.
            timetable == null || uid == null -> ErrorCode2.ERROR_UNKNOWN
            timetable.roles.containsKey(uid) -> ErrorCode2.ERROR_ALREADY_TIMETABLE_MEMBER
            else -> {
                val db = Firebase.firestore
                // Both updates share one batch, so the new member entry and the invitation's
                // accepted flag are committed together or not at all. The roles map is rewritten
                // whole with the uid added as member.
                db.batch()
                    .update(db.collection(TIMETABLES).document(timetable.id), mapOf("roles" to rolesOf(timetable) + (uid to mapOf("role" to MEMBER))))
                    .update(db.collection(INVITATIONS).document(invitationId), mapOf("accepted" to true, "acceptedBy" to uid))
                    .commit().await()
                null
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "Error accepting invitation", e)
        ErrorCode2.ERROR_UNKNOWN
    }

    /** Deletes an invitation the signed-in user does not want. */
    suspend fun declineInvitation(invitationId: String): ErrorCode2? = try {
        val (_, error) = openInvitation(invitationId)
        // Deletes the invitation when it is still open, has expired, or points to a missing
        // timetable. Being signed out, a blank id, a missing invitation or one already accepted
        // return their code without deleting anything.
        if (error == null || error == ErrorCode2.ERROR_INVITE_EXPIRED || error == ErrorCode2.ERROR_TIMETABLE_NOT_FOUND) {
            Firebase.firestore.collection(INVITATIONS).document(invitationId).delete().await()
            null
        } else {
            error
        }
    } catch (e: Exception) {
        Log.e(TAG, "Error declining invitation", e)
        ErrorCode2.ERROR_UNKNOWN
    }
}
