/*
 * Checks two Room stores on a plain Application: the user cache replaces rows by id and its
 * observe flow emits the current rows, and SyncSteps.run swaps out the billing store's stored
 * subscription list as a whole.
 */
package zalbevik.android.gradehelper.data.disk.db

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.sync2.SyncSteps
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.data.model.FirebaseUser
import zalbevik.android.gradehelper.data.model.SubscriptionStatus

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomDatabasesTest {
	private val context = ApplicationProvider.getApplicationContext<Context>()

	@Test
	fun cachedUsersAreReplacedByIdAndObserved() = runBlocking {
		val dao = FirebaseUserDatabase.getDatabase(context).userDao()
		dao.insertAll(listOf(FirebaseUser("u1", "Ann", null), FirebaseUser("u2", "Ben", "b@x.org")))
		// Same id "u1" as the first insert, so this row replaces the first one: two rows remain,
		// and sorted by id they are Anna and Ben.
		dao.insertAll(listOf(FirebaseUser("u1", "Anna", "a@x.org")))
		assertEquals(listOf("Anna", "Ben"), dao.getAll().sortedBy { it.id }.map { it.displayName })
		assertEquals(setOf("u1", "u2"), dao.observeAll().first().map { it.id }.toSet())
	}

	@Test
	fun subscriptionsAreReplacedAsAWhole() = runBlocking {
		val dao = BillingDatabase.getDatabase(context).syncSteps()
		dao.storeMarks(listOf(SubscriptionStatus(product = "old", willRenew = true, activeUntilMillis = 5)))
		// The earlier "old" row has a different product, so it surviving would show that run
		// merges rather than replaces.
		SyncSteps.run(dao, listOf(SubscriptionStatus(product = "premium", isAcknowledged = true)))
		// fetchMarks's result is treated as an untyped list, and each element is cast to
		// SubscriptionStatus where it is read.
		val rows = dao.fetchMarks() as List<*>
		assertEquals(listOf("premium"), rows.map { (it as SubscriptionStatus).product })
		assertEquals(true, (rows[0] as SubscriptionStatus).isAcknowledged)
	}
}
