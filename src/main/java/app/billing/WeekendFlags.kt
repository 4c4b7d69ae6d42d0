package app.billing

/** Whether Saturday and Sunday are shown in the timetable (written from PlannerViewModel, its user). */
data class WeekendFlags(val saturdayEnabled: Boolean, val sundayEnabled: Boolean)
