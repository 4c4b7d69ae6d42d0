/*
 * Restores the app's local Realm data from a backup file kept in a Google Drive folder, as a
 * background WorkManager job. doWork downloads the file into a cache directory and opens it as a
 * separate Realm. It reads every record type through the repositories, then writes the records
 * into the default Realm. All Drive and Realm calls run on one dedicated thread, so each Realm is
 * opened, used and closed on the same thread. The job fails when the folder has no backup file,
 * when the file cannot be opened, or when it holds no planners.
 */
package zalbevik.android.gradehelper.backup.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.data.RealmConfigFactory
import app.data.attendanceQuery
import app.data.examQuery
import app.data.gradeQuery
import app.data.holidayQuery
import app.data.homeworkQuery
import app.data.lessonQuery
import app.data.lessonOccurrenceQuery
import app.data.plannerQuery
import app.data.reminderQuery
import app.data.subjectQuery
import app.data.teacherQuery
import app.data.termQuery
import app.data.timetableQuery
import app.drive.downloadFile
import app.drive.listFiles
import app.repository.AttendanceRepository
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import com.google.api.services.drive.Drive
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.realm.Realm
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The Drive client is a third constructor argument, so WorkManager's default reflective
 * construction (Context, WorkerParameters) cannot build this worker; a custom WorkerFactory must
 * supply driveService.
 */
class DriveRestoreWorker(
    context: Context,
    workerParameters: WorkerParameters,
    private val driveService: Drive
) : CoroutineWorker(context, workerParameters) {

    companion object {}

    /**
     * Requires a "folder_id" string in inputData; if it is missing, the !! throws before any file
     * or database work starts.
     */
    override suspend fun doWork(): Result {
        // Folder input
        val folderId = inputData.getString("folder_id")!!
        // The pattern gives a minute-precision stamp, so two runs in the same minute produce the
        // same file name; the delete of backupFile below clears any leftover copy.
        val fileNameTimeFormat = "yyyyMMddHHmm"
        val timestamp =
            DateTimeFormatter.ofPattern(fileNameTimeFormat).format(LocalDateTime.now())
        val backupCacheDir = File(applicationContext.cacheDir, "drive-restore")
        // The directory is deleted and recreated so that the download target's parent is sure to
        // exist.
        backupCacheDir.delete()
        backupCacheDir.mkdirs()
        val backupFile = File(backupCacheDir, "$timestamp.realm")
        backupFile.delete()

        // Realm instances are confined to the thread that opened them. A single-thread dispatcher
        // keeps restoredRealm and realm on one thread for the whole block.
        val executor = Executors.newSingleThreadExecutor()
        return try {
        withContext(executor.asCoroutineDispatcher()) {
            // Pick the backup database file with the smallest id in the folder
            val latestBackupFileId = driveService.listFiles(
                folderId
            )
                .filter { it.name == "backup-db.realm" }
                .map { it.id }
                .minOrNull()

            // When no file named backup-db.realm is found, the job fails without touching the
            // local database.
            if (latestBackupFileId == null) {
                return@withContext Result.failure()
            } else {
                driveService.downloadFile(latestBackupFileId, backupFile)

                val restoredRealm = try {
                    // Uses the app's normal config builder, pointed at the cache directory and the
                    // downloaded file name, so the backup is opened with the app's own schema
                    // settings. A file that cannot be opened throws and is handled by the catch.
                    Realm.getInstance(
                        RealmConfigFactory.getConfigBuilder(applicationContext)
                            .directory(backupCacheDir)
                            .name(backupFile.name)
                            .build()
                    )
                } catch (e: Exception) {
                    // If opening the backup fails, there's an error
                    Log.e("DriveRestoreWorker", "Failed to open backup", e)
                    FirebaseCrashlytics.getInstance().recordException(e)

                    backupCacheDir.delete()

                    return@withContext Result.failure()
                }

                // Planners are read and checked before anything else. An empty planner list marks
                // the backup as unusable and stops the job before any local data is deleted.
                val planners = PlannerRepository(
                    applicationContext,
                    restoredRealm.plannerQuery()
                ).getAllPlanners()

                if (planners.isEmpty()) {
                    Log.e("DriveRestoreWorker", "No planners were found in while restoring")
                    restoredRealm.close()

                    backupCacheDir.delete()

                    return@withContext Result.failure()
                }

                // Every record type is read completely from the backup before the default Realm is
                // opened for writing.
                val terms = TermRepository(restoredRealm.termQuery()).getAllTerms()

                val subjects = SubjectRepository(
                    applicationContext,
                    restoredRealm.subjectQuery()
                ).getAllSubjects()

                val grades = GradeRepository(restoredRealm.gradeQuery()).getAllGrades()

                val events = EventRepository(
                    applicationContext,
                    restoredRealm.homeworkQuery(), restoredRealm.examQuery(), restoredRealm.reminderQuery()
                ).getAllItems()

                val teachers = TeacherRepository(restoredRealm.teacherQuery()).getAllTeachers()

                val attendances = AttendanceRepository(restoredRealm.attendanceQuery()).getAllAttendance()

                val timetables = TimetableRepository(applicationContext, restoredRealm.timetableQuery())
                    .getAllTimetables()

                val lessons = CollaborativeLessonRepository(applicationContext, restoredRealm.lessonQuery())
                    .getAllLessons()

                val occurrences = LessonOccurrenceRepository(applicationContext, restoredRealm.lessonOccurrenceQuery())
                    .getAllLessonOccurrences()

                val holidays = HolidayRepository(applicationContext, restoredRealm.holidayQuery())
                    .getHolidays()

                // The default Realm is the app's live database and receives all the restored
                // records.
                val realm = Realm.getDefaultInstance();

                // Only planners are cleared here before saving. Every other type goes through its
                // insert method with no delete step in this method.
                PlannerRepository(applicationContext, realm.plannerQuery()).run {
                    deleteAllPlanners()
                    planners.forEach {
                        savePlanner(it)
                    }
                }

                TermRepository(realm.termQuery()).insertTerms(terms)

                SubjectRepository(applicationContext, realm.subjectQuery()).insertSubjects(subjects)

                GradeRepository(realm.gradeQuery()).insertGradeList(grades)

                EventRepository(
                    applicationContext,
                    realm.homeworkQuery(), realm.examQuery(), realm.reminderQuery()
                ).insertItems(events)

                TeacherRepository(realm.teacherQuery()).insertTeachers(teachers)

                AttendanceRepository(realm.attendanceQuery()).insertAttendanceList(attendances)

                TimetableRepository(applicationContext, realm.timetableQuery())
                    .insertTimetables(timetables)

                CollaborativeLessonRepository(applicationContext, realm.lessonQuery())
                    .insertLessons(lessons)

                LessonOccurrenceRepository(applicationContext, realm.lessonOccurrenceQuery())
                    .insertLessonOccurrences(occurrences)

                // Holidays are written one by one by calling getHolidayId on each restored
                // holiday.
                HolidayRepository(applicationContext, realm.holidayQuery())
                    .run { holidays.forEach { getHolidayId(it) } }

                // The backup Realm is closed before its file and directory are deleted.
                restoredRealm.close()

                backupFile.delete()
                backupCacheDir.delete()

                return@withContext Result.success()
            }
        }
        } finally {
            // Runs on success, failure, exception or cancellation, so the dedicated thread is shut
            // down on every exit path.
            executor.shutdown()
        }
    }

}
