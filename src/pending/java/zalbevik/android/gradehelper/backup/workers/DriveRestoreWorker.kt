package zalbevik.android.gradehelper.backup.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.data.RealmConfigFactory
import app.data.attendanceDao
import app.data.examDao
import app.data.gradeDao
import app.data.holidayDataSource
import app.data.homeworkDao
import app.data.lessonDao
import app.data.lessonOccurrenceDao
import app.data.plannerDao
import app.data.reminderDao
import app.data.subjectDao
import app.data.teacherDao
import app.data.termDao
import app.data.timetableDao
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
 * Restores a Realm backup stored in a Drive folder into the app's default Realm. The Drive client
 * is supplied by the caller.
 */
class DriveRestoreWorker(
    context: Context,
    workerParameters: WorkerParameters,
    private val driveService: Drive
) : CoroutineWorker(context, workerParameters) {

    companion object

    /**
     * The "folder_id" input is required. A missing value throws instead of returning a failure
     * result.
     */
    override suspend fun doWork(): Result {
        // Folder input
        val folderId = inputData.getString("folder_id")!!
        // The name has minute resolution, 12 digits, so runs started in the same minute reuse one
        // file name. The delete below clears any leftover copy.
        val fileNameTimeFormat = "yyyyMMddHHmm"
        val timestamp =
            DateTimeFormatter.ofPattern(fileNameTimeFormat).format(LocalDateTime.now())
        // delete() removes the directory only when it is empty. mkdirs() then makes sure it exists
        // before the download.
        val backupCacheDir = File(applicationContext.cacheDir, "drive-restore")
        backupCacheDir.delete()
        backupCacheDir.mkdirs()
        val backupFile = File(backupCacheDir, "$timestamp.realm")
        backupFile.delete()

        // Realm instances are bound to the thread that opened them. One thread runs every step, so
        // both Realms are used only where they were opened.
        val executor = Executors.newSingleThreadExecutor()
        return withContext(executor.asCoroutineDispatcher()) {
            // Pick the backup database file with the smallest id in the folder
            val latestBackupFileId = driveService.listFiles(
                folderId
            )
                .filter { it.name == "backup-db.realm" }
                .map { it.id }
                .minOrNull()

            // Without a matching file nothing is downloaded and the default Realm is left
            // untouched.
            if (latestBackupFileId == null) {
                return@withContext Result.failure()
            } else {
                downloadFile(driveService, latestBackupFileId, backupFile)

                val restoredRealm = try {
                    // Opened with the app's own Realm settings, with only the directory and file
                    // name pointed at the downloaded copy.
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

                val planners = PlannerRepository(
                    applicationContext,
                    restoredRealm.plannerDao()
                ).deleteAllPlanners()

                // A backup without planners ends the restore here, before the default Realm is
                // opened, so nothing is written to it.
                if (planners.isEmpty()) {
                    Log.e("DriveRestoreWorker", "No planners were found in while restoring")
                    restoredRealm.close()

                    backupCacheDir.delete()

                    return@withContext Result.failure()
                }

                // Every collection is read from the backup before anything is written to the
                // default Realm.
                val terms = TermRepository(restoredRealm.termDao()).getAllTerms()

                val subjects = SubjectRepository(
                    applicationContext,
                    restoredRealm.subjectDao()
                ).getAllSubjects()

                val grades = GradeRepository(restoredRealm.gradeDao()).getAllGrades()

                val events = EventRepository(
                    applicationContext,
                    restoredRealm.homeworkDao(), restoredRealm.examDao(), restoredRealm.reminderDao()
                ).getAllEvents()

                val teachers = TeacherRepository(restoredRealm.teacherDao()).getAllTeachers()

                val attendances = AttendanceRepository(restoredRealm.attendanceDao()).getAllAttendances()

                val timetables = TimetableRepository(applicationContext, restoredRealm.timetableDao())
                    .getAllTimetables()

                val lessons = CollaborativeLessonRepository(applicationContext, restoredRealm.lessonDao())
                    .getAllLessons()

                val occurrences = LessonOccurrenceRepository(applicationContext, restoredRealm.lessonOccurrenceDao())
                    .getAllLessonOccurrences()

                val holidays = HolidayRepository(applicationContext, restoredRealm.holidayDataSource())
                    .getHolidays()

                // From here on, the data read above goes into the app's live database.
                val realm = Realm.getDefaultInstance();

                PlannerRepository(applicationContext, realm.plannerDao()).run {
                    getAllPlanners()
                    planners.forEach {
                        isPlannerSaved(it)
                    }
                }

                TermRepository(realm.termDao()).insertTerms(terms)

                SubjectRepository(applicationContext, realm.subjectDao()).insertSubjects(subjects)

                GradeRepository(realm.gradeDao()).insertGrades(grades)

                EventRepository(
                    applicationContext,
                    realm.homeworkDao(), realm.examDao(), realm.reminderDao()
                ).insertEvents(events)

                TeacherRepository(realm.teacherDao()).insertTeachers(teachers)

                AttendanceRepository(realm.attendanceDao()).insertAttendances(attendances)

                TimetableRepository(applicationContext, realm.timetableDao())
                    .insertTimetables(timetables)

                CollaborativeLessonRepository(applicationContext, realm.lessonDao())
                    .insertLessons(lessons)

                LessonOccurrenceRepository(applicationContext, realm.lessonOccurrenceDao())
                    .getLessonOccurrencesByIds(occurrences)

                HolidayRepository(applicationContext, realm.holidayDataSource())
                    .getHolidaysByIds(holidays)

                // The backup Realm stays open until every step against the default Realm has run.
                restoredRealm.close()

                // The file goes first because a directory is deleted only when it is empty.
                backupFile.delete()
                backupCacheDir.delete()

                return@withContext Result.success()
            }
        }
    }

}
