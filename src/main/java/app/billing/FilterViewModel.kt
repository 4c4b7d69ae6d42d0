/*
 * Keeps a set of filter choices as LiveData: three include flags, sets of times of day and
 * weekdays, and a list of terms. Every filter starts fully open, with all flags true, all times of
 * day and all seven weekdays, while terms start with no value. Each setter replaces the whole
 * stored value, and observers then receive it.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.notify.NotificationSettings
import java.time.DayOfWeek
import java.time.LocalTime
import zalbevik.android.gradehelper.realm.Term

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    private val _includeAbsent = MutableLiveData(true)
    private val _includeTardy = MutableLiveData(true)
    private val _includeLeftEarly = MutableLiveData(true)
    /**
     * Starts from whatever NotificationSettings.allTimesOfDay returns.
     */
    private val _timesOfDay = MutableLiveData<Set<LocalTime>>(NotificationSettings.allTimesOfDay())
    private val _daysOfWeek = MutableLiveData(setOf(
        DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
        DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY,
        DayOfWeek.SUNDAY
    ))
    /**
     * Has no initial value, so terms.value stays null until setTerms is called.
     */
    private val _terms = MutableLiveData<List<Term>>()

    val includeAbsent: LiveData<Boolean>
        get() = _includeAbsent

    val includeTardy: LiveData<Boolean>
        get() = _includeTardy

    val includeLeftEarly: LiveData<Boolean>
        get() = _includeLeftEarly

    val timesOfDay: LiveData<Set<LocalTime>>
        get() = _timesOfDay

    val daysOfWeek: LiveData<Set<DayOfWeek>>
        get() = _daysOfWeek

    val terms: LiveData<List<Term>>
        get() = _terms

    /**
     * Uses setValue, which LiveData allows only on the main thread; the same holds for every
     * setter below.
     */
    fun setIncludeAbsent(value: Boolean) {
        this._includeAbsent.value = value
    }

    fun setIncludeTardy(value: Boolean) {
        this._includeTardy.value = value
    }

    fun setIncludeLeftEarly(value: Boolean) {
        this._includeLeftEarly.value = value
    }

    fun setTimesOfDay(timesOfDay: Set<LocalTime>) {
        // toSet stores a copy, so later changes to a mutable argument do not alter the stored
        // value.
        this._timesOfDay.value = timesOfDay.toSet()
    }

    fun setDaysOfWeek(daysOfWeek: Set<DayOfWeek>) {
        this._daysOfWeek.value = daysOfWeek.toSet()
    }

    fun setTerms(terms: List<Term>) {
        this._terms.value = terms.toList()
    }

    companion object
}
