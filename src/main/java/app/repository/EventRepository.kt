/*
 * Stores, looks up and watches planner events of three kinds (homework, exams and reminders), each
 * kept by its own DAO, and presents them as one list of RealmEvent. Reads ask all three DAOs and
 * join the results in the order homework, exams, reminders. Writes pick the DAO from the item's
 * runtime type. Every write path then calls scheduleOneTimeNotification, so scheduled
 * notifications follow the stored data. Label edits go through findItem and then updateItem, so
 * they share updateItem's success rule.
 */
package app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.attendance.ExamDao
import app.attendance.HomeworkDao
import app.attendance.ReminderDao
import app.livedata.combine2
import app.livedata.combine3
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import java.time.LocalDate
import java.time.LocalDateTime

class EventRepository(
    context: Context,
    private val homeworkDao: HomeworkDao,
    private val examDao: ExamDao,
    private val reminderDao: ReminderDao,
) : BaseRepository(context) {

    /**
     * Inserts each downloaded event through the DAO for its type and keeps only the non-null keys
     * the inserts return, so three items where one insert yields null give two keys. The
     * notification is scheduled once for the whole batch, after all inserts finish.
     */
    suspend fun insertItems(download: List<RealmEvent>): List<String> {
        return download.mapNotNull { item ->
            when (item) {
                is Homework -> homeworkDao.insertHomework(item)
                is Exam -> examDao.insertExam(item)
                is Reminder -> reminderDao.insertReminder(item)
            }
        }.also { scheduleOneTimeNotification() }
    }

    /**
     * Returns false when no event of any kind has that id in the planner. Every copy of the label
     * is dropped, so [A, B, A] without A becomes [B]. Null metadata stays null, and the item is
     * still written back.
     */
    suspend fun removeLabel(plannerId: String, itemId: String, label: EventField): Boolean {
        val item = findItem(plannerId, itemId) ?: return false
        item.metadata = item.metadata?.filter { it != label }
        return updateItem(item)
    }

    /**
     * Lists every stored event across all planners: homework first, then exams, then reminders.
     */
    suspend fun getAllItems(): List<RealmEvent> {
        return mutableListOf<RealmEvent>().apply {
            addAll(homeworkDao.getAllHomework())
            addAll(examDao.getAllExams())
            addAll(reminderDao.getAll())
        }
    }

    suspend fun getItemsForDate(plannerId: String, date: LocalDate): List<RealmEvent> {
        return mutableListOf<RealmEvent>().apply {
            addAll(homeworkDao.getHomeworkOnDate(plannerId, date))
            addAll(examDao.getExamsForDate(plannerId, date))
            addAll(reminderDao.getForDate(plannerId, date))
        }
    }
    /**
     * Tries homework, then exams, then reminders and returns the first match, so if two kinds
     * share an id, homework wins over exam and exam over reminder.
     */
    suspend fun findItem(plannerId: String, itemId: String): RealmEvent? {
        return homeworkDao.getHomework(plannerId, itemId)
            ?: examDao.getExam(plannerId, itemId)
            ?: reminderDao.getByPlannerAndId(plannerId, itemId)
    }

    // Everything events
    suspend fun getItemsForPlanner(plannerId: String): List<RealmEvent> {
        // Returns the full events of one planner, not ids, in homework, exam, reminder order.
        return mutableListOf<RealmEvent>().apply {
            addAll(homeworkDao.getHomeworkForPlanner(plannerId))
            addAll(examDao.getExamsForPlanner(plannerId))
            addAll(reminderDao.getByPlanner(plannerId))
        }
    }

    suspend fun getItemsInRange(
        plannerId: String,
        start: LocalDate?,
        end: LocalDate?
    ): List<RealmEvent> {
        // The branch depends on which bounds are present. Both bounds query a window, only start
        // queries from that day on, only end queries up to it, and neither falls back to the whole
        // planner, as getItemsForPlanner does.
        return when {
            start != null && end != null -> {
                homeworkDao.getHomeworkBetween(plannerId, start, end) +
                        examDao.getExamsBetween(plannerId, start, end) +
                        reminderDao.getBetween(plannerId, start, end)
            }
            start != null -> {
                homeworkDao.getHomeworkFrom(plannerId, start) +
                        examDao.getExamsFrom(plannerId, start) +
                        reminderDao.getOnOrAfter(plannerId, start)
            }
            end != null -> {
                homeworkDao.getHomeworkUntil(plannerId, end) +
                        examDao.getExamsUntil(plannerId, end) +
                        reminderDao.getBeforeOrOn(plannerId, end)
            }
            else -> {
                homeworkDao.getHomeworkForPlanner(plannerId) +
                        examDao.getExamsForPlanner(plannerId) +
                        reminderDao.getByPlanner(plannerId)
            }
        }
    }

    /**
     * Inserts one event by its type and returns the key the DAO gives back, which may be null.
     * Notifications are rescheduled even then.
     */
    suspend fun insertItem(item: RealmEvent): String? {
        val out = when (item) {
            is Homework -> homeworkDao.insertHomework(item)
            is Exam -> examDao.insertExam(item)
            is Reminder -> reminderDao.insertReminder(item)
        }
        scheduleOneTimeNotification()
        return out
    }

    /**
     * Moves the label to the end without duplicating it, so metadata [A, B] plus A gives [B, A].
     * When metadata is null nothing is added, yet the item is still updated.
     */
    suspend fun addLabel(plannerId: String, itemId: String, label: EventField): Boolean {
        val item = findItem(plannerId, itemId) ?: return false

        item.metadata = item.metadata?.let {
            val temp = it.filter { e -> e != label }.toMutableList()
            temp.add(label)
            temp.toList()
        }

        return updateItem(item)
    }

    /**
     * Watches the same id in all three tables. The emitted value prefers homework, then exam, then
     * reminder, matching findItem.
     */
    fun observeItem(plannerId: String, eventId: String): LiveData<RealmEvent?> {
        return combine3(
            homeworkDao.observeHomework(plannerId, eventId),
            examDao.observeExam(plannerId, eventId),
            reminderDao.observeByIdAndPlanner(plannerId, eventId),
        ) { homework, exam, reminder ->
            homework ?: exam ?: reminder
        }
    }

    /**
     * A source that has not produced a list counts as empty, so this can emit a partial list
     * before all three have values.
     */
    fun observeItems(plannerId: String): LiveData<List<RealmEvent>?> {
        return combine3(
            homeworkDao.observeHomeworkForPlanner(plannerId),
            examDao.observeExams(plannerId),
            reminderDao.observeByPlanner(plannerId),
        ) { homework, exam, reminder ->
            (homework ?: emptyList()) + (exam ?: emptyList()) + (reminder ?: emptyList())
        }
    }

    fun observeItemsBetween(plannerId: String, start: LocalDate?, end: LocalDate?): LiveData<List<RealmEvent>?> {
        val source = when {
            start != null && end != null -> Triple(
                homeworkDao.observeHomeworkBetween(plannerId, start, end),
                examDao.observeExamsBetween(plannerId, start, end),
                reminderDao.observeBetween(plannerId, start, end),
            )
            start != null -> Triple(
                homeworkDao.observeHomeworkFrom(plannerId, start),
                examDao.observeExamsFrom(plannerId, start),
                reminderDao.observeOnOrAfter(plannerId, start),
            )
            end != null -> Triple(
                homeworkDao.observeHomeworkUntil(plannerId, end),
                examDao.observeExamsUntil(plannerId, end),
                reminderDao.observeBefore(plannerId, end),
            )
            else -> Triple(
                homeworkDao.observeHomeworkForPlanner(plannerId),
                examDao.observeExams(plannerId),
                reminderDao.observeByPlanner(plannerId),
            )
        }

        // Unlike observeItems, this emits null until all three sources hold a list, so observers
        // never get a list that is missing one kind.
        return combine3(source.first, source.second, source.third) { homework, exam, reminder ->
            if (homework == null || exam == null || reminder == null) null
            else homework + exam + reminder
        }
    }

    fun observeSubjectItems(
        plannerId: String,
        subjectId: String,
        start: LocalDate,
        end: LocalDate,
    ): LiveData<List<RealmEvent>?> {
        // Reminders are left out: only homework and exams tied to the subject between start and
        // end are joined, with a missing list counted as empty.
        return combine2(
            homeworkDao.observeHomeworkForSubjectBetween(plannerId, subjectId, start, end),
            examDao.observeSubjectExamsBetween(plannerId, subjectId, start, end),
        ) { homework, exam ->
            (homework ?: emptyList()) + (exam ?: emptyList())
        }
    }

    /**
     * The DAOs return a count here, and any count above zero counts as success. Notifications are
     * rescheduled whatever the outcome.
     */
    suspend fun updateItem(item: RealmEvent): Boolean {
        val out = when (item) {
            is Homework -> homeworkDao.updateHomework(item)
            is Exam -> examDao.updateExam(item)
            is Reminder -> reminderDao.updateIfExists(item)
        }
        scheduleOneTimeNotification()
        return out > 0
    }

    /**
     * The DAO's own Boolean is passed through unchanged, and the notification reschedule runs even
     * when it is false.
     */
    suspend fun deleteItem(item: RealmEvent): Boolean {
        val out = when (item) {
            is Homework -> homeworkDao.deleteHomework(item)
            is Exam -> examDao.deleteExam(item)
            is Reminder -> reminderDao.deleteReminder(item)
        }
        scheduleOneTimeNotification()
        return out
    }

    /**
     * Only homework and reminders can be moved to a new time, and for homework this goes through
     * completeHomework. Any other type, such as an exam, gives null, but notifications are still
     * rescheduled.
     */
    suspend fun rescheduleItem(item: RealmEvent, time: LocalDateTime?): RealmEvent? {
        val out = when (item) {
            is Homework -> homeworkDao.completeHomework(item, time)
            is Reminder -> reminderDao.updateTime(item, time)
            else -> null
        }
        scheduleOneTimeNotification()
        return out
    }
}
