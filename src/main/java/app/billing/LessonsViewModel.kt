/*
 * Holds four caller-set inputs (lessons, holidays, a date and a timetable) and derives weekLessons
 * from them through combine4 and LessonTimeFormatter.getLessonsForDate, which also gets the start
 * of week read from the application. The setters can be called in any order. Until date, timetable
 * and holidays all have values the result is an empty list, while missing lessons count as an
 * empty list.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.livedata.combine4
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate
import timetable.LessonTimeFormatter

class LessonsViewModel(application: Application) : AndroidViewModel(application) {

    private val lessonsData = MutableLiveData<List<Lesson>>()

    private val holidaysData = MutableLiveData<List<Holiday>>()

    private val dateData = MutableLiveData<LocalDate>()

    private val timetableData = MutableLiveData<Timetable>()

    val weekLessons = combine4(
        lessonsData,
        dateData,
        timetableData,
        holidaysData
    ) { lessons, date, timetable, holidays ->
        if (timetable == null || date == null || holidays == null) {
            return@combine4 emptyList()
        }

        LessonTimeFormatter.getLessonsForDate(
            lessons ?: emptyList(),
            date,
            timetable,
            holidays,
            LessonTimeFormatter.getStartOfWeek(getApplication<Application>())
        )
    }

    /**
     * Each setter assigns LiveData.value, so it must run on the main thread.
     */
    fun setDate(date: LocalDate) {
        dateData.value = date
    }

    fun setHolidays(holidays: List<Holiday>) {
        holidaysData.value = holidays
    }

    fun setLessons(lessons: List<Lesson>) {
        lessonsData.value = lessons
    }

    fun setTimetable(timetable: Timetable) {
        timetableData.value = timetable
    }
}
