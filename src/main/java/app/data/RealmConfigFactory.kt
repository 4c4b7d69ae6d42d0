/*
 * Builds Realm configurations for the local database and for a synced one, and keeps the synced
 * realm's query subscriptions registered. The local configuration stores planner-db.realm under
 * the app's files directory, with schema version 5 and RealmMigrations for upgrades. The sync
 * configuration is tied to a signed-in user and takes its schema from RealmAppModule.
 * ensureSubscriptions checks a fixed list of subscription names; when any is missing, it registers
 * one owner-filtered query per model class through addSubscriptions.
 */
package app.data

import android.content.Context
import android.util.Log
import app.data.realm.AttendanceRealm
import app.data.realm.ExamRealm
import app.data.realm.GradeRealm
import app.data.realm.LessonOccurrenceRecord
import app.data.realm.PlannerRecord
import app.data.realm.RealmHoliday
import app.data.realm.RealmHomework
import app.data.realm.RealmLesson
import app.data.realm.RealmTeacher
import app.data.realm.RealmTerm
import app.data.realm.RealmTimetable
import app.data.realm.ReminderRealm
import app.data.realm.SubjectRealm
import app.migration.RealmMigrations
import zalbevik.android.gradehelper.realm.RealmAppModule
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.mongodb.User
import io.realm.mongodb.sync.MutableSubscriptionSet
import io.realm.mongodb.sync.Subscription
import io.realm.mongodb.sync.SyncConfiguration
import io.realm.mongodb.sync.SyncSession
import java.io.File

object RealmConfigFactory {

    /**
     * Takes the builder with migration and version from getConfigBuilder, then sets the file name
     * and directory; getRealmFile returns that same directory to other callers.
     */
    fun createRealmConfig(context: Context): RealmConfiguration {
        val file = getRealmFile(context)
        val configBuilder: RealmConfiguration.Builder = getConfigBuilder(context)
        return configBuilder
            .name("planner-db.realm")
            .directory(file)
            .build()
    }

    fun getRealmFile(context: Context): File {
        // Only builds the path; constructing a File does not create the directory.
        return File(context.filesDir, "realm-db")
    }

    fun getConfigBuilder(context: Context): RealmConfiguration.Builder {
        return RealmConfiguration.Builder()
            .migration(RealmMigrations(context))
            .schemaVersion(5L)
    }

    fun createSyncConfig(
        user: User,
        errorHandler: SyncSession.ErrorHandler?,
    ): RealmConfiguration {
        val builder = SyncConfiguration.Builder(user)
        builder.modules(RealmAppModule())

        builder.schemaVersion(5L)
        // With a null handler, the builder keeps its default error handling.
        errorHandler?.let { builder.errorHandler(it) }

        return builder.build()
    }

    private fun addSubscriptions(
        realm: Realm,
        user: User,
        subscriptions: MutableSubscriptionSet,
    ) {
        // Each query keeps only rows whose owner_id equals the user's id, so the device syncs only
        // that user's records for each model class.
        subscriptions.add(Subscription.create(
            "plannerSubscription",
            realm.where(
                PlannerRecord::class.java
            )
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "termSubscription",
            realm.where(RealmTerm::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "timetableSubscription",
            realm.where(RealmTimetable::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "teacherSubscription",
            realm.where(RealmTeacher::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "subjectSubscription",
            realm.where(SubjectRealm::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "lessonSubscription",
            realm.where(RealmLesson::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "lessonOccurrenceSubscription",
            realm.where(
                LessonOccurrenceRecord::class.java
            )
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "gradeSubscription",
            realm.where(GradeRealm::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "attendanceSubscription",
            realm.where(
                AttendanceRealm::class.java
            )
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "holidaySubscription",
            realm.where(RealmHoliday::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "homeworkSubscription",
            realm.where(RealmHomework::class.java)
                .equalTo("owner_id", user.id)
        ))
        subscriptions.add(Subscription.create(
            "examSubscription",
            realm.where(ExamRealm::class.java)
                .equalTo("owner_id", user.id)
        ))
        // The thirteen names added here must equal subscriptionNames. A name that is in that set
        // but never added would be found missing on every call, so ensureSubscriptions would
        // rewrite the subscriptions each time.
        subscriptions.add(Subscription.create(
            "reminderSubscription",
            realm.where(ReminderRealm::class.java)
                .equalTo("owner_id", user.id)
        ))
    }

    // Registers all subscriptions as soon as any of the named ones is missing
    fun ensureSubscriptions(realm: Realm, user: User) {
        // Scans the names in set order. The first miss triggers one update that adds all thirteen
        // queries and then returns, so later names are not checked.
        for (subscriptionName in subscriptionNames) {
            val sub = realm.subscriptions
                .find(subscriptionName)
            if (sub == null) {
                // The returned subscription set is discarded, and nothing here waits for the
                // server to sync the new queries.
                realm.subscriptions
                    .update { subscriptions: MutableSubscriptionSet ->

                        addSubscriptions(realm, user, subscriptions)
                    }

                return
            }
        }

        // Reached only when every name was found, so no write happens on this path.
        Log.d("RealmConfig", "Realm is subscribed. Ignoring subscription update")
    }

    /**
     * Initialized when the object loads, before any call to ensureSubscriptions can read it.
     */
    private val subscriptionNames: Set<String> = setOf(
        "plannerSubscription",
        "termSubscription",
        "timetableSubscription",
        "teacherSubscription",
        "subjectSubscription",
        "lessonSubscription",
        "lessonOccurrenceSubscription",
        "gradeSubscription",
        "attendanceSubscription",
        "holidaySubscription",
        "homeworkSubscription",
        "examSubscription",
        "reminderSubscription"
    )
}
