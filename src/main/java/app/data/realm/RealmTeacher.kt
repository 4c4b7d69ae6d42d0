/*
 * Stores a Teacher in Realm, keyed by its id and tagged with an account id, and converts between
 * the two. The constructor flattens a Teacher, wrapping its planner in a PlannerRecord and its
 * fields in TeacherFieldRealm rows. toTeacher rebuilds the domain object from those stored values,
 * and the creation time is kept as text that DateTimes parses on each read.
 */
package app.data.realm

import zalbevik.android.gradehelper.realm.Teacher
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDateTime
import app.data.DateTimes
import app.data.toRealmList

open class RealmTeacher : RealmObject {

    @PrimaryKey @RealmField("_id")
    private var key: String = ""
    private var accountId: String = ""
    private var title: String? = null
    private var active: Boolean = false
    private var planner: PlannerRecord? = null
    private var name: String? = null
    private var department: String = ""
    private var timestamp: String? = null

    private var fields: RealmList<TeacherFieldRealm>? = null

    /**
     * Parsed on every read rather than cached, so it follows the current timestamp text.
     */
    val timestampDate: LocalDateTime?
        get() = DateTimes.parseDateTime(timestamp)

    /**
     * Round-trips through toTeacher, giving a new unmanaged object with the same key and
     * accountId.
     */
    fun copy(): RealmTeacher {
        return RealmTeacher(toTeacher(), accountId)
    }

    fun getKey(): String {
        return key
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun setPlanner(planner: PlannerRecord?) {
        this.planner = planner
    }

    fun setTimestampDate(time: LocalDateTime?) {
        timestamp = DateTimes.formatDateTime(time)
    }

    fun toTeacher(): Teacher {
        return Teacher(
            key,
            planner?.toPlanner(),
            name,
            department,
            active,
            title,
            timestampDate,
            fields?.map(TeacherFieldRealm::toTeacherField)
        )
    }

    constructor()

    constructor(teacher: Teacher, accountId: String?) {
        // A null account id is stored as an empty string, while the PlannerRecord built below
        // still receives the original nullable value.
        this.accountId = accountId ?: ""
        key = teacher.id
        name = teacher.firstName
        department = teacher.lastName
        active = teacher.isFavorite
        title = teacher.imageFilename
        setTimestampDate(teacher.createdOn)
        planner = teacher.planner?.let { PlannerRecord(it, accountId) }
        fields = teacher.fields
            ?.map(::TeacherFieldRealm)
            ?.toRealmList()
    }

    companion object
}
