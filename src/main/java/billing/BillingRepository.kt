/*
 * Keeps the app's stored purchase state. It offers two flows of stored subscriptions and in-app
 * purchases, one-shot reads of each, and replaceAll, which writes a fresh server answer over both.
 * getInstance creates the single instance per process from the first DAOs passed to it.
 */
package billing

import app.sync2.SyncSteps
import app.sync2.SyncStepsV2
import kotlinx.coroutines.flow.Flow
import zalbevik.android.gradehelper.data.model.InAppStatus
import zalbevik.android.gradehelper.data.model.SubscriptionStatus

/**
 * The purchase records last answered by the server, kept in BillingDatabase: subscriptions
 * through [subscriptionDao] (SyncSteps) and in-app purchases through [inAppDao] (SyncStepsV2).
 */
class BillingRepository private constructor(
    private val subscriptionDao: SyncSteps,
    private val inAppDao: SyncStepsV2,
) {
    /**
     * The DAO's untyped flow is cast without a check. Because of type erasure, a wrong element
     * type fails only when an element is used, not at this line.
     */
    @Suppress("UNCHECKED_CAST")
    val subscriptions: Flow<List<SubscriptionStatus>> =
        subscriptionDao.getScope() as Flow<List<SubscriptionStatus>>

    @Suppress("UNCHECKED_CAST")
    val inApps: Flow<List<InAppStatus>> = inAppDao.getScope() as Flow<List<InAppStatus>>

    @Suppress("UNCHECKED_CAST")
    suspend fun getSubscriptions(): List<SubscriptionStatus> =
        subscriptionDao.fetchMarks() as List<SubscriptionStatus>

    @Suppress("UNCHECKED_CAST")
    suspend fun getInApps(): List<InAppStatus> = inAppDao.fetchMarks() as List<InAppStatus>

    /** Replaces every stored record with the server's latest answer. */
    suspend fun replaceAll(inApps: List<InAppStatus>, subscriptions: List<SubscriptionStatus>) {
        // In-app records are handled before subscriptions. Each DAO gets fetchSubjects before its
        // storeMarks, in two separate pairs of calls.
        inAppDao.fetchSubjects()
        inAppDao.storeMarks(inApps)
        subscriptionDao.fetchSubjects()
        subscriptionDao.storeMarks(subscriptions)
    }

    companion object {
        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(subscriptionDao: SyncSteps, inAppDao: SyncStepsV2): BillingRepository =
            instance ?: synchronized(this) {
                instance ?: BillingRepository(subscriptionDao, inAppDao).also { instance = it }
            }
    }
}
