/*
 * Reads and writes exam records in Realm, mostly scoped by planner id, and turns each stored
 * ExamRealm into an Exam model with toModel. Each suspend function wraps an asynchronous Realm
 * transaction in suspendCoroutine and resumes the caller from inside the transaction block with
 * the mapped result. Each observe function returns LiveData built through switchRealm over an
 * async query. Date ranges are never part of the Realm query: all of a planner's exams are
 * fetched, then filtered in Kotlin on their date. Writes build the ExamRealm from the Exam
 * together with userId.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.ExamRealm
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Exam
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import java.time.LocalDate
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ExamDao : RealmDao {

    companion object {
        private const val TAG = "ExamDao"
    }

    /**
     * Both constructors just forward to the matching RealmDao constructor.
     */
    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Matches on _id alone, not on planner, and resolves to true only when a record was found and
     * removed.
     */
    suspend fun deleteExam(exam: Exam): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val element: ExamRealm? = realm.where(ExamRealm::class.java)
                .equalTo("_id", exam.id)
                .findFirst()
            // The safe call makes a missing record a no-op, and the result then resolves to false.
            element?.deleteFromRealm()
            cont.resume(element != null)
        }
    }

    /**
     * No planner filter here, so exams from every planner come back.
     */
    suspend fun getAllExams(): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val elements = realm.where(ExamRealm::class.java)
                .findAll()
            cont.resume(elements.map { it.toModel() })
        }
    }

    suspend fun getExamsForDate(plannerId: String, date: LocalDate): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val raw = realm.where(ExamRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()
            // Exact LocalDate equality, so only exams on that same day are kept.
            val elements = raw.filter { it.date == date }
            cont.resume(elements.map { it.toModel() })
        }
    }

    suspend fun getExamsUntil(plannerId: String, date: LocalDate): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val raw = realm.where(ExamRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()
            // The bound is inclusive: an exam dated exactly on date is returned.
            val elements = raw.filter { it.date <= date }
            cont.resume(elements.map { it.toModel() })
        }
    }

    /**
     * Derived from observeExams, so the filter runs again on each list that query emits.
     */
    fun observeExamsUntil(plannerId: String, end: LocalDate): LiveData<List<Exam>> {
        return observeExams(plannerId).map {
            it.filter { e -> e.date <= end }
        }
    }

    /**
     * Both ids must match, so an exam from another planner emits null just as a missing one does.
     */
    fun observeExam(plannerId: String, examId: String): LiveData<Exam?> {
        return switchRealm { realm ->
            realm.where(ExamRealm::class.java)
                    .equalTo("_id", examId)
                    .equalTo("planner._id", plannerId)
                    .findAllAsync().toRealmResults().let {
                it.map { list -> list.firstOrNull()?.toModel() }
            }
        }
    }

    /**
     * findAllAsync keeps the results live, and every change re-maps the whole list to models.
     */
    fun observeExams(plannerId: String): LiveData<List<Exam>> {
        return switchRealm { realm ->
            realm.where(ExamRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAllAsync().toRealmResults().let {
                it.map { list -> list.map { subject -> subject.toModel() } }
            }
        }
    }

    /**
     * Resolves to null when nothing matches both ids.
     */
    suspend fun getExam(plannerId: String, examId: String): Exam? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val elements = realm.where(ExamRealm::class.java)
                .equalTo("_id", examId)
                .equalTo("planner._id", plannerId)
                .findAll()
            cont.resume(elements.firstOrNull()?.toModel())
        }
    }

    suspend fun getExamsForPlanner(plannerId: String): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val elements = realm.where(ExamRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()
            cont.resume(elements.map { it.toModel() })
        }
    }

    /**
     * Both ends are inclusive; if start is after end, every emission is an empty list.
     */
    fun observeExamsBetween(plannerId: String, start: LocalDate, end: LocalDate): LiveData<List<Exam>> {
        return observeExams(plannerId).map {
            it.filter { e -> e.date >= start && e.date <= end }
        }
    }

    suspend fun getExamsBetween(plannerId: String, from: LocalDate, to: LocalDate): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val raw = realm.where(ExamRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()

            // Inclusive on both sides, the same rule observeExamsBetween uses.
            val elements = raw.filter { it.date >= from && it.date <= to }

            cont.resume(elements.map { it.toModel() })
        }
    }

    suspend fun getExamsFrom(plannerId: String, from: LocalDate): List<Exam> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val raw = realm.where(ExamRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()

            // Inclusive lower bound: exams dated on from are returned.
            val elements = raw.filter { it.date >= from }

            cont.resume(elements.map { it.toModel() })
        }
    }

    fun observeExamsFrom(plannerId: String, start: LocalDate): LiveData<List<Exam>> {
        return observeExams(plannerId).map {
            it.filter { e -> e.date >= start }
        }
    }

    /**
     * insertOrUpdate writes the record whether or not one with the same id exists, and the result
     * is the exam's own id. If the write throws RealmPrimaryKeyConstraintException, the error is
     * logged and the result is null.
     */
    suspend fun insertExam(aExam: Exam): String? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            try {
                realm.insertOrUpdate(ExamRealm(aExam, userId))
                cont.resume(aExam.id)
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e(TAG, "Failed to insert Exam", e)
                cont.resume(null)
            }
        }
    }

    /**
     * Existence is checked by _id only. The result is 1 when a record was found and overwritten,
     * and 0 when none exists, in which case nothing is written.
     */
    suspend fun updateExam(aExam: Exam): Int = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { realm ->
            val count = realm.where(ExamRealm::class.java)
                .equalTo("_id", aExam.id)
                .count()
            if (count > 0) {
                realm.insertOrUpdate(ExamRealm(aExam, userId))
                cont.resume(1)
            } else {
                cont.resume(0)
            }

        }
    }

    /**
     * Planner and subject are filtered in the query, while the date range is applied in memory.
     * Only exams inside the range are converted to models.
     */
    fun observeSubjectExamsBetween(
        plannerId: String,
        subjectId: String,
        start: LocalDate,
        end: LocalDate
    ): LiveData<List<Exam>> {
        return switchRealm { realm ->
            realm.where(ExamRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .equalTo("subject._id", subjectId)
                    .findAllAsync().toRealmResults().let {
                it.map { list ->
                    list.filter { e -> e.date >= start && e.date <= end }
                        .map { e -> e.toModel() }
                }
            }
        }
    }
}
