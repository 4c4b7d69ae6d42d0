/*
 * Runs one shared timetable through its life across two signed-in users. The owner creates it, and
 * the view model yields an invitation code. The member reads and accepts that code, and a second
 * accept is refused. The member may not delete the timetable but may quit it, and then the owner
 * deletes it. The repository answers for whichever user signed in last, so the order of signIn
 * calls decides each result. Null from an operation means success; otherwise it returns an
 * ErrorCode2.
 */
package app.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.billing.CollaborativeTimetableViewModel
import app.errors.ErrorCode2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollaborativeRepositoryTest {

	/**
	 * Signs in with a Google credential built from the token and returns the user's uid.
	 */
	private fun signIn(token: String): String =
		FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).result.user.uid

	@Test
	fun sharedTimetableIsJoinedByInvitationLeftAndDeleted() = runBlocking {
		val repository = CollaborativeRepository()
		val owner = signIn("owner")
		val day = LocalDate.of(2026, 9, 7)
		// Created with an empty id; insertTimetable returns the id the repository assigned.
		val id = repository.insertTimetable(CollaborativeTimetable("", null, "Class 5b", 0xFF2196F3.toInt(),
			Timetable.Granularity.PERIOD, 8, null, Timetable.TimetableType.WEEKLY, null, null, 2, day, 0,
			mapOf(0 to "A", 1 to "B"), 6, day, listOf(1, 2)))!!

		// Loading the timetable by id returns the invitation code the member uses below.
		val code = CollaborativeTimetableViewModel(ApplicationProvider.getApplicationContext(), repository)
			.apply { setTimetableId(id) }.loadTimetable()!!

		val member = signIn("member")
		// The member can read the shared title, colour and week names before joining.
		val shared = repository.getInvitation(code).invitation!!
		assertEquals(listOf("Class 5b", 0xFF2196F3.toInt(), mapOf(0 to "A", 1 to "B")),
			listOf(shared.title, shared.color, shared.weekNamesByIndexOfWeek))
		assertNull(repository.acceptInvitation(code))
		assertEquals(ErrorCode2.ERROR_INVITE_ALREADY_PROCESSED, repository.acceptInvitation(code))
		// Roles map each uid to its role: the creator is owner, the one who accepted is member.
		assertEquals(mapOf(owner to "owner", member to "member"), repository.getTimetable(id)!!.roles)
		assertEquals(listOf(id), repository.getTimetablesFlow().first().map { it.id })
		// A member deleting the timetable is refused with ERROR_ILLEGAL_ROLE.
		assertEquals(ErrorCode2.ERROR_ILLEGAL_ROLE, repository.deleteTimetable(id))

		assertNull(repository.quitTimetable(id))
		// After quitting, the member's fetch returns no timetables.
		assertEquals(emptyList<CollaborativeTimetable>(), repository.fetchTimetables())

		// Switching back to the owner lets the delete succeed.
		signIn("owner")
		assertNull(repository.deleteTimetable(id))
		assertEquals(emptyList<CollaborativeTimetable>(), repository.fetchTimetables())
	}
}
