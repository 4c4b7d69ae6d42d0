/*
 * Stores a Term in Realm under a composite string key built from the term id and its planner's id,
 * alongside an account id. The setters for id and planner rebuild that key through checkKey. Dates
 * are kept as text and parsed through DateTimes on read. toTerm and the Term constructor convert
 * between the stored record and the domain object.
 */
package app.data.realm

import zalbevik.android.gradehelper.realm.Term
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import app.data.DateTimes

open class RealmTerm : RealmObject {

    @PrimaryKey @RealmField("_id")
    private var key: String = ""
    @RealmField("index")
    private var id: Long = 0
    private var accountId: String = ""
    private var name: String? = null
    private var startDateText: String? = null
    private var endDateText: String? = null
    private var current: Boolean = true
    private var planner: PlannerRecord? = null

    val startDate: LocalDate?
        get() = DateTimes.parseDate(startDateText)

    val endDate: LocalDate?
        get() = DateTimes.parseDate(endDateText)

    fun copy(): RealmTerm {
        return RealmTerm(toTerm(), accountId)
    }

    fun getKey(): String {
        return key
    }

    fun getId(): Long {
        return id
    }

    fun setId(id: Long) {
        this.id = id
        checkKey()
    }

    fun setStartDate(startDate: LocalDate?) {
        startDateText = DateTimes.formatDate(startDate)
    }

    fun setEndDate(endDate: LocalDate?) {
        endDateText = DateTimes.formatDate(endDate)
    }

    fun isCurrent(): Boolean {
        return current
    }

    fun setCurrent(current: Boolean) {
        this.current = current
    }

    fun setPlanner(planner: PlannerRecord?) {
        this.planner = planner
        checkKey()
    }

    fun toTerm(): Term {
        return Term(
            id,
            planner?.toPlanner(),
            name,
            startDate,
            endDate
        )
    }

    // Derives the key from the term id and the planner id while the object is unmanaged.
    fun checkKey() {
        if (isManaged) return
        // For id 7 and a planner whose getIdGetter gives "abc", the key becomes "[I:7][P:abc]";
        // without a planner it becomes "[I:7][P:null]".
        this.key = String.format("[I:%d][P:%s]", id, planner?.getIdGetter())
    }

    constructor()

    constructor(term: Term, accountId: String?) {
        this.accountId = accountId ?: ""
        // setId computes the key before the planner is assigned, so the key holds the "[P:null]"
        // form until setPlanner recomputes it below.
        setId(term.id)
        name = term.name
        setEndDate(term.end_on)
        setStartDate(term.start_on)
        setPlanner(term.planner?.let { PlannerRecord(it, accountId) })
        checkKey()
    }

    companion object
}
