/*
 * Maps a Subject to a Realm object and back, and deletes a subject together with the records that
 * depend on it. The constructor builds linked RealmTerm, RealmTeacher and SubjectTargetRealm
 * records from the model, and toSubject converts them back. The assign methods let callers swap in
 * links to other records. deleteRelated removes the records that point at this subject by its _id
 * before deleting the subject itself.
 */
package app.data.realm

import app.data.DateTimes
import zalbevik.android.gradehelper.realm.Subject
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField

/** Stored form of Subject; its terms and teachers are links, its targets are kept per term index. */
open class SubjectRealm() : RealmObject() {
    /**
     * Stored under the column name _id, which the link queries in deleteRelated filter on as
     * subject._id.
     */
    @PrimaryKey @RealmField("_id")
    var idValue: String = ""
    var ownerId: String = ""
    var planner: PlannerRecord? = null
    var termItems: RealmList<RealmTerm>? = null
    var teacherItems: RealmList<RealmTeacher>? = null
    var targets: RealmList<SubjectTargetRealm>? = null
    var name: String = ""
    var color: Int = 0
    var room: String? = null
    var note: String? = null
    private var createdOnText: String? = null

    constructor(subject: Subject, ownerId: String?) : this() {
        this.ownerId = ownerId ?: ""
        idValue = subject.id
        planner = subject.planner?.let { PlannerRecord(it, ownerId) }
        // Unlike the reminder lists, a null list on the model stays null here, and toSubject
        // returns null for it.
        termItems = subject.terms?.let { terms -> RealmList<RealmTerm>().apply { addAll(terms.map { RealmTerm(it, ownerId) }) } }
        teacherItems = subject.teachers?.let { teachers -> RealmList<RealmTeacher>().apply { addAll(teachers.map { RealmTeacher(it, ownerId) }) } }
        // Each map entry becomes one SubjectTargetRealm that carries its key as index, and
        // toSubject turns that index back into the map key. If two stored targets share an index,
        // associate keeps the last one.
        targets = subject.targets?.let { targets ->
            RealmList<SubjectTargetRealm>().apply { addAll(targets.map { (index, target) -> SubjectTargetRealm(index, target, ownerId) }) }
        }
        name = subject.name
        color = subject.color
        room = subject.room
        note = subject.note
        createdOnText = DateTimes.formatDateTime(subject.createdOn)
    }

    fun setIdFrom(id: String) {
        idValue = id
    }

    fun assignPlanner(planner: PlannerRecord?) {
        this.planner = planner
    }

    fun assignTerms(terms: RealmList<RealmTerm>?) {
        termItems = terms
    }

    fun assignTeachers(teachers: RealmList<RealmTeacher>?) {
        teacherItems = teachers
    }

    fun copy() = SubjectRealm(toSubject(), ownerId)

    fun toSubject(): Subject = Subject(
        idValue,
        planner?.toPlanner(),
        termItems?.map { it.toTerm() },
        teacherItems?.map { it.toTeacher() },
        targets?.associate { it.index to it.toSubjectTarget() },
        name,
        color,
        room,
        note,
        DateTimes.parseDateTime(createdOnText),
    )

    /** Deletes the subject's grades, exams, homework and lessons, then the subject; needs a write transaction. */
    fun deleteRelated() {
        // The dependents are deleted first because they are found through their link to this
        // subject. Once the subject is gone, these queries would no longer match them.
        realm.where(GradeRealm::class.java).equalTo("subject._id", idValue).findAll().deleteAllFromRealm()
        realm.where(ExamRealm::class.java).equalTo("subject._id", idValue).findAll().deleteAllFromRealm()
        realm.where(RealmHomework::class.java).equalTo("subject._id", idValue).findAll().deleteAllFromRealm()
        // The lessons are copied into a plain list and each is removed through deleteLesson, so
        // the removals do not change the results being walked.
        realm.where(RealmLesson::class.java).equalTo("subject._id", idValue).findAll().toList().forEach { it.deleteLesson() }
        // The targets are copied first because deleting an element removes it from the list being
        // iterated. Linked terms, teachers and the planner are left in place.
        targets?.toList()?.forEach { it.deleteFromRealm() }
        deleteFromRealm()
    }

    companion object
}
