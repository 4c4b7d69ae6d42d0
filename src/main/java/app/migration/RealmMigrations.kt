/*
 * Upgrades a Realm database from schema version 0 up to version 5 through the dynamic,
 * string-named API. migrate reads the stored version and runs the private steps in order, so an
 * older database passes through every later step. Each step changes the schema and then rewrites
 * existing rows so that new or renamed fields hold usable values. Later steps use class and field
 * names that earlier steps created or renamed, so the steps cannot be reordered or skipped. The
 * held Context is used only to read the first day of the week for week-index computation.
 */
package app.migration

import android.content.Context
import app.data.DateTimes
import zalbevik.android.gradehelper.realm.Timetable.TimetableType
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmList
import io.realm.RealmMigration
import java.time.LocalDate
import java.util.UUID
import timetable.LessonTimeFormatter

/**
 * Realm calls migrate once when the stored schema version is older than the configured one. The
 * Context is held for migrateToVersion3's week-start lookup.
 */
class RealmMigrations(private val appContext: Context) : RealmMigration {
    companion object

    /**
     * Adds a per-occurrence day index for shift timetables and creates the holiday table linked to
     * planner.
     */
    private fun migrateToVersion1(realm: DynamicRealm) {
        // Add new 'lesson_occurrence.index_of_day' field
        val occurrenceSchema = realm.schema["lesson_occurrence"]!!
        // The field is REQUIRED, so every existing occurrence gets a value in the loop below.
        occurrenceSchema.addField("index_of_day", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
        realm.where("lesson").findAll().forEach { lesson ->
            // Get timetable type
            val timetable = lesson.getObject("timetable")
            // A null timetable leaves timetableType null, so the occurrence falls to the -1 branch
            // rather than the WEEKLY default.
            val timetableType = timetable?.getInt("scheduling")?.let {
                TimetableType.fromValue(it) ?: TimetableType.WEEKLY // Set default timetable type to 'WEEKLY'
            }
            // Get days of week
            val daysOfWeek = timetable?.getList("days_of_week", Int::class.javaObjectType)?.map {
                it
            }
            // Get number of days
            val numberOfDays = timetable?.getInt("number_of_days")
            // Get start day
            val startDay = timetable?.getString("start_day")?.let {
                // An unparseable start day becomes LocalDate.MIN instead of null, so those
                // timetables still get a computed index.
                DateTimes.parseDate(it) ?: LocalDate.MIN
            }
            lesson.getList("occurrences").forEach { occurrence ->
                val date = DateTimes.parseDate(occurrence.getString("date")) ?: LocalDate.MIN
                // An index is computed only when all three shift settings are present and the
                // timetable is SHIFT. Every other case stores -1.
                val indexOfDay = if (daysOfWeek != null && startDay != null && numberOfDays != null) {
                    if (timetableType == TimetableType.SHIFT) {
                        // Calculate index of day for shift
                        LessonTimeFormatter.computeCycleIndex(date, daysOfWeek.toSet(), startDay, numberOfDays, emptyList())
                    } else null
                } else null
                occurrence.setInt("index_of_day", indexOfDay ?: -1)
            }
        }
        // Create holidays table
        val plannerSchema = realm.schema["planner"]
            ?: throw IllegalStateException("'planner' object schema not found while migrating from version 0 to version 1")
        // Holiday ids are the primary key, so each holiday must have a distinct id. Each holiday
        // points back to its planner.
        realm.schema.createWithPrimaryKeyField("holiday", "id", String::class.java, FieldAttribute.REQUIRED)
            .addRealmObjectField("planner", plannerSchema)
            .addField("name", String::class.java, FieldAttribute.REQUIRED)
            .addField("start_date", String::class.java, FieldAttribute.REQUIRED)
            .addField("end_date", String::class.java, FieldAttribute.REQUIRED)
            .addField("push_schedule", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
    }

    /**
     * Marks every existing occurrence as repeating, because the new required flag has no other
     * source of data.
     */
    private fun migrateToVersion2(realm: DynamicRealm) {
        val occurrenceSchema = realm.schema["lesson_occurrence"]!!
        occurrenceSchema.addField("is_repeating", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
        realm.where("lesson_occurrence").findAll().forEach { occurrence ->
            val isRepeating = true
            occurrence.setBoolean("is_repeating", isRepeating)
        }
    }

    /**
     * Turns occurrences from embedded lists inside lessons into standalone objects with UUID keys.
     * Each occurrence gets embedded recurring-pattern and exception objects.
     */
    private fun migrateToVersion3(realm: DynamicRealm) {
        // Read once and shared by every computeWeekOfPeriod call below.
        val weekStart = LessonTimeFormatter.getStartOfWeek(appContext)
        val timetableSchema = realm.schema["timetable"]!!
        val lessonSchema = realm.schema["lesson"]!!
        val occurrenceSchema = realm.schema["lesson_occurrence"]!!
        val recurringPatternSchema = realm.schema.create("lesson_recurring_pattern")
        val instanceExceptionSchema = realm.schema.create("lesson_instance_exception")
        val teacherSchema = realm.schema["teacher"]!!
        // Update table 'timetable'
        timetableSchema
            .renameField("pivot_date", "start_week_date")
            .renameField("number_of_days", "shift_number_of_days")
            .renameField("start_day", "shift_start_day")
            .renameField("days_of_week", "shift_days_of_week")
            .addRealmDictionaryField("week_names", String::class.java)
        // Update table 'lesson'
        lessonSchema.addRealmObjectField("parent_lesson", lessonSchema)
        // This runs before the 2-to-1 rewrite, so only timetables that were already 1 get
        // number_of_weeks reset. Converted ones keep their stored value.
        realm.where("timetable").equalTo("scheduling", 1).findAll().forEach { timetable ->
            timetable.setInt("number_of_weeks", 1)
        }
        realm.where("timetable").equalTo("scheduling", 2).findAll().forEach { timetable ->
            timetable.setInt("scheduling", 1)
        }
        // Update table 'lesson_occurrence'
        occurrenceSchema.addField("index_of_week", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
        realm.where("lesson").findAll().forEach { lesson ->
            val timetable = lesson.getObject("timetable")
            val startWeek = timetable?.getInt("start_week")
            val numberOfWeeks = timetable?.getInt("number_of_weeks")
            // Read after the rewrite above, so former value-2 timetables are treated the same as
            // value-1 ones here.
            val timetableType = timetable?.getInt("scheduling")
                ?.let { TimetableType.fromValue(it) ?: TimetableType.WEEKLY }
            val startWeekDate = timetable?.getString("start_week_date")?.let {
                DateTimes.parseDate(it)
            }
            lesson.getList("occurrences").forEach { occurrence ->
                val indexOfWeek = if (timetableType == TimetableType.WEEKLY) {
                    // A date that fails to parse is passed on as LocalDate.MIN rather than
                    // skipping the occurrence.
                    val date = DateTimes.parseDate(occurrence.getString("date"))
                    if (startWeekDate != null && startWeek != null && numberOfWeeks != null) {
                        LessonTimeFormatter.computeWeekOfPeriod(
                            date ?: LocalDate.MIN,
                            startWeekDate,
                            startWeek,
                            numberOfWeeks,
                            weekStart,
                            emptyList()
                        )
                    } else null
                } else null
                // Non-weekly timetables, and weekly ones missing any start setting, get week index
                // 0.
                occurrence.setInt("index_of_week", indexOfWeek ?: 0)
            }
        }
        // Occurrences stop being embedded so they can have their own primary key and a back link
        // to their lesson.
        occurrenceSchema
            .setEmbedded(false)
            .renameField("is_repeating", "is_recurring")
            .addField("id", String::class.java, FieldAttribute.REQUIRED)
            .addRealmObjectField("lesson", lessonSchema)
            .addRealmObjectField("recurring_pattern", recurringPatternSchema)
            .addRealmListField("instance_exceptions", instanceExceptionSchema)
        // Link lessons with their occurrences
        realm.where("lesson").findAll().forEach { lesson ->
            lesson.getList("occurrences").forEach { occurrence ->
                occurrence.setObject("lesson", lesson)
            }
        }
        // Assign a UUID to each occurrence
        realm.where("lesson_occurrence").findAll().forEach { occurrence ->
            occurrence.setString("id", UUID.randomUUID().toString())
        }
        // The primary key goes on only after every row has a fresh UUID, so no two existing rows
        // share a key.
        occurrenceSchema.addPrimaryKey("id")
        // Remove 'occurrences' field from 'lesson'
        lessonSchema.removeField("occurrences")
        // Update recurring pattern fields
        recurringPatternSchema
            .addField("recurring_type", Int::class.javaObjectType, FieldAttribute.REQUIRED)
            .addField("separation_count", Int::class.javaObjectType, FieldAttribute.REQUIRED)
            .addField("max_num_of_occurrences", Int::class.javaObjectType)
            .addField("end_date", String::class.java)
            .addRealmSetField("days_of_week", Int::class.javaObjectType)
            .addRealmSetField("weeks_of_month", Int::class.javaObjectType)
            .addRealmSetField("days_of_month", Int::class.javaObjectType)
            .addRealmSetField("months_of_year", Int::class.javaObjectType)
            .setEmbedded(true)
        // Update instance exception fields
        instanceExceptionSchema
            .addField("is_rescheduled", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
            .addField("is_cancelled", Boolean::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
            .addField("instance_date", String::class.java, FieldAttribute.REQUIRED)
            .addField("rescheduled_date", String::class.java)
            .addField("time_start_in_minutes", Long::class.javaObjectType)
            .addField("time_end_in_minutes", Long::class.javaObjectType)
            .addField("time_start_in_periods", Int::class.javaObjectType)
            .addField("time_end_in_periods", Int::class.javaObjectType)
            .addField("room", String::class.java)
            .addField("note", String::class.java)
            .addRealmListField("teachers", teacherSchema)
            .setEmbedded(true)
    }

    /**
     * Renames most id fields to _id and adds a required owner_id to most classes. It also converts
     * the week_names dictionary into an embedded week-data list and adds embedded reminder-time
     * and step objects.
     */
    private fun migrateToVersion4(realm: DynamicRealm) {
        val reminderAtSchema = realm.schema.create("event_remind_at")
        val stepSchema = realm.schema.create("event_step")

        // Update 'planner'
        val plannerSchema = realm.schema["planner"]!!
        plannerSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        // owner_id is required, so each existing row is given an empty string. The same fill
        // follows the owner_id addition for the other tables below, except lesson_occurrence.
        realm.where("planner").findAll().forEach { it.setString("owner_id", "") }

        // Update 'term'
        val termSchema = realm.schema["term"]!!
        termSchema
            .renameField("primary_key", "_id")
            .setRequired("_id", true)
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        realm.where("term").findAll().forEach { it.setString("owner_id", "") }

        // Update 'subject'
        val subjectSchema = realm.schema["subject"]!!
        subjectSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        realm.where("subject").findAll().forEach { it.setString("owner_id", "") }

        // Update 'attendance'
        val attendanceSchema = realm.schema["attendance"]!!
        attendanceSchema
            .renameField("id", "_id")
            .renameField("is_justified", "excuse")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .addField("remarks", String::class.java)
        realm.where("attendance").findAll().forEach { it.setString("owner_id", "") }

        // Update 'grade'
        val gradeSchema = realm.schema["grade"]!!
        gradeSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .setRequired("weight", false)
        realm.where("grade").findAll().forEach { it.setString("owner_id", "") }

        // Update 'event_metadata' (renamed to 'event_field')
        val eventMetadataSchema = realm.schema["event_metadata"]!!
        // The class is renamed before the query below, which already uses the new name
        // event_field.
        eventMetadataSchema
            .setClassName("event_field")
            .renameField("category", "type")
            .setRequired("type", true)
        realm.where("event_field").findAll().forEach { if (it.isNull("type")) { it.setString("field", "") } }

        // Update 'homework'
        val homeworkSchema = realm.schema["homework"]!!
        homeworkSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .addRealmListField("remind_at_list", reminderAtSchema)
            .addRealmListField("steps", stepSchema)
        realm.where("homework").findAll().forEach { it.setString("owner_id", "") }

        // Update 'exam'
        val examSchema = realm.schema["exam"]!!
        examSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .addField("start_time", String::class.java)
            .addField("duration_in_minutes", Int::class.javaObjectType)
            .addRealmListField("remind_at_list", reminderAtSchema)
            .addRealmListField("steps", stepSchema)
        realm.where("exam").findAll().forEach { it.setString("owner_id", "") }

        // Update 'reminder'
        val reminderSchema = realm.schema["reminder"]!!
        reminderSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .addRealmListField("remind_at_list", reminderAtSchema)
            .addRealmListField("steps", stepSchema)
            .setRequired("color", false)
        realm.where("reminder").findAll().forEach { it.setString("owner_id", "") }

        // Update 'teacher'
        val teacherSchema = realm.schema["teacher"]!!
        teacherSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        realm.where("teacher").findAll().forEach { it.setString("owner_id", "") }

        // Update 'teacher_field'
        val teacherFieldSchema = realm.schema["teacher_field"]!!
        teacherFieldSchema
            .renameField("category", "type")
            .renameField("content", "value")

        // Update 'holiday'
        val holidaySchema = realm.schema["holiday"]!!
        holidaySchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        realm.where("holiday").findAll().forEach { it.setString("owner_id", "") }

        // Update 'lesson'
        val lessonSchema = realm.schema["lesson"]!!
        lessonSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
        realm.where("lesson").findAll().forEach { it.setString("owner_id", "") }

        // Update 'lesson_occurrence'
        val occurrenceSchema = realm.schema["lesson_occurrence"]!!
        occurrenceSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)

        // Update 'timetable'
        val timetableSchema = realm.schema["timetable"]!!
        // The new schema is attached to timetable before it has fields; its fields and embedded
        // flag are set before any objects are created.
        val weekDataSchema = realm.schema.create("timetable_week_data")
        timetableSchema
            .renameField("id", "_id")
            .addField("owner_id", String::class.java, FieldAttribute.REQUIRED)
            .addRealmListField("week_data_list", weekDataSchema)
        // It must be embedded before the loop, because createEmbeddedObject creates objects only
        // of embedded classes.
        weekDataSchema
            .addField("index_of_week", Int::class.javaPrimitiveType!!)
            .addField("name", String::class.java)
            .setEmbedded(true)
        // Null date and day-list values are filled so the setRequired calls after the loop find a
        // value in every row.
        realm.where("timetable").findAll().forEach { timetable ->
            timetable.setString("owner_id", "")
            if (timetable.isNull("start_week_date"))
                timetable.setString("start_week_date", LocalDate.MIN.toString())
            if (timetable.isNull("shift_start_day"))
                timetable.setString("shift_start_day", LocalDate.MIN.toString())
            if (timetable.isNull("shift_days_of_week"))
                timetable.setList("shift_days_of_week", RealmList<Int>())
            val weekNames = timetable.getDictionary("week_names", String::class.java)
            // Dictionary keys are week numbers stored as strings. For example, key "2" with name
            // "B" becomes week data with index 2 and name "B". A key that does not parse as an Int
            // is dropped.
            weekNames.forEach { (weekIndexStr, weekName) ->
                val weekIndex = weekIndexStr.toIntOrNull()
                if (weekIndex != null) {
                    // Each call appends a new embedded element to this timetable's week_data_list.
                    val weekData = realm.createEmbeddedObject(
                        "timetable_week_data",
                        timetable,
                        "week_data_list"
                    )
                    weekData.set("index_of_week", weekIndex)
                    weekData.set("name", weekName)
                }
            }
        }
        // week_names is removed only after its entries have been copied into week_data_list.
        timetableSchema
            .removeField("week_names")
            .setRequired("start_week_date", true)
            .setRequired("shift_start_day", true)
            .setRequired("shift_days_of_week", true)
        // Attached to homework, exam and reminder earlier in this step. Its fields and embedded
        // flag come last, while no objects of the class exist yet.
        reminderAtSchema.addField("date", String::class.java)
            .addField("time", String::class.java)
            .setEmbedded(true)
        stepSchema
            .addField("title", String::class.java, FieldAttribute.REQUIRED)
            .addField("completed_on", String::class.java)
            .setEmbedded(true)
    }

    /**
     * Replaces the four set fields of the recurring pattern with a single required list of
     * weekdays. Values in the removed sets are not carried into the new list.
     */
    private fun migrateToVersion5(realm: DynamicRealm) {
        // Update 'lesson_recurring_pattern'
        realm.schema["lesson_recurring_pattern"]!!.apply {
            addRealmListField("days_of_week_list", Int::class.javaObjectType)
                .setRequired("days_of_week_list", true)
                .removeField("days_of_week")
                .removeField("weeks_of_month")
                .removeField("days_of_month")
                .removeField("months_of_year")
        }
    }

    /**
     * Each block raises newOldVersion by one, so a database at version 0 runs all five steps in a
     * row, and one at version 3 runs only steps 4 and 5. The last step does not increment, since
     * nothing follows it. newVersion is not read.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var newOldVersion = oldVersion
        if (newOldVersion == 0L) {
            migrateToVersion1(realm)
            newOldVersion++
        }
        if (newOldVersion == 1L) {
            migrateToVersion2(realm)
            newOldVersion++
        }
        if (newOldVersion == 2L) {
            migrateToVersion3(realm)
            newOldVersion++
        }
        if (newOldVersion == 3L) {
            migrateToVersion4(realm)
            newOldVersion++
        }
        if (newOldVersion == 4L) {
            migrateToVersion5(realm)
        }
    }

    /**
     * Any two RealmMigrations compare equal whatever their Context, so configurations built with
     * different instances still match.
     */
    override fun equals(other: Any?): Boolean {
        return other is RealmMigrations
    }

    /**
     * Consistent with equals: every instance returns the class's hash code.
     */
    override fun hashCode(): Int {
        return RealmMigrations::class.java.hashCode()
    }
}
