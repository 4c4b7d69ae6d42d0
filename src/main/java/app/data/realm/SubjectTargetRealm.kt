package app.data.realm

import zalbevik.android.gradehelper.realm.SubjectTarget
import io.realm.RealmObject

/** Stored form of one SubjectTarget, with the term index it is kept under in Subject.targets. */
open class SubjectTargetRealm() : RealmObject() {
    var index: Long = 0
    var term: RealmTerm? = null
    var value: Double? = null

    constructor(index: Long, target: SubjectTarget, ownerId: String?) : this() {
        this.index = index
        term = target.term?.let { RealmTerm(it, ownerId) }
        value = target.value
    }

    fun toSubjectTarget() = SubjectTarget(term?.toTerm(), value)

    companion object
}
