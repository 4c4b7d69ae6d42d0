package app.billing

import zalbevik.android.gradehelper.realm.Timetable

/** The setup wizard's chosen timetable type and its repeat interval in weeks (written from its users). */
data class TimetableTypeState(val type: Timetable.TimetableType, val interval: Int)
