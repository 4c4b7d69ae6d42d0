/*
 * Holds the process-wide objects of the app. Each repository is built on its first read through a
 * lazy delegate and receives DAOs wrapped around the RealmManager returned by createDatabase. The
 * create methods return objects obtained through getInstance, getOrCreate or obtain calls. In
 * order, onCreate sets up Firebase, the default Realm and its hand-off to RealmManager, the
 * lifecycle observer, the Purchases client, startup work and notification channels. The companion
 * caches the selected GradeScale, which it reads from shared preferences.
 */
package zalbevik.android.gradehelper.utilities

import com.google.firebase.FirebaseApp
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import androidx.work.WorkManager
import app.attendance.AttendanceDao
import app.attendance.ExamDao
import app.attendance.GradeDao
import app.attendance.HolidayDataSource
import app.attendance.HomeworkDao
import app.attendance.LessonDao
import app.attendance.LessonOccurrenceDao
import app.attendance.PlannerDao
import app.attendance.ReminderDao
import app.attendance.SubjectDao
import app.attendance.TeacherDao
import app.attendance.TermDao
import app.attendance.TimetableDao
import app.repository.AttendanceRepository
import app.repository.AuthRepository
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.EventRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import app.data.AppLifecycleObserver
import app.data.RealmConfigFactory
import app.data.RealmManager
import app.backend.Backend
import app.backend.ItemDataSource
import billing.BillingRepository
import cloud.CloudRepository
import core.DebugSettings
import core.FeatureFlags
import core.StartupManager
import store.PreferenceStore
import worker.DriveWorkerFactory
import app.notify.NotificationScheduler
import com.google.api.services.drive.Drive
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import zalbevik.android.gradehelper.data.disk.db.BillingDatabase
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale
import io.realm.Realm
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class MyApplication : Application(), Configuration.Provider {
    /**
     * The same instance goes into every Configuration that workManagerConfiguration builds, so
     * factories added to it later are seen through any of them.
     */
    private val workerFactory = DelegatingWorkerFactory()
    /**
     * Assigned only in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var realm: Realm

    var isEnabled = false

    /**
     * The cast holds because workManagerConfiguration always installs workerFactory. Each call
     * adds another DriveWorkerFactory, and DelegatingWorkerFactory asks its factories in the order
     * they were added.
     */
    fun initWorkManager(driveService: Drive): WorkManager {
        (workManagerConfiguration.workerFactory as DelegatingWorkerFactory).addFactory(DriveWorkerFactory(driveService))
        return WorkManager.getInstance(this)
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still build a single
     * repository, which is then kept for the life of the application object.
     */
    private val lazyPlannerRepository =
        lazy { PlannerRepository(applicationContext, PlannerDao(createDatabase())) }
    val plannerRepository: PlannerRepository by lazyPlannerRepository

    private val lazySubjectRepository =
        lazy { SubjectRepository(applicationContext, SubjectDao(createDatabase())) }
    val subjectRepository: SubjectRepository by lazySubjectRepository

    private val lazyTermRepository = lazy { TermRepository(TermDao(createDatabase())) }
    val termRepository: TermRepository by lazyTermRepository

    private val lazyAttendanceRepository = lazy { AttendanceRepository(AttendanceDao(createDatabase())) }
    val attendanceRepository: AttendanceRepository by lazyAttendanceRepository

    private val lazyGradeRepository = lazy { GradeRepository(GradeDao(createDatabase())) }
    val gradeRepository: GradeRepository by lazyGradeRepository

    private val lazyTeacherRepository = lazy { TeacherRepository(TeacherDao(createDatabase())) }
    val teacherRepository: TeacherRepository by lazyTeacherRepository

    private val lazyEventRepository = lazy {
        EventRepository(
            applicationContext,
            HomeworkDao(createDatabase()),
            ExamDao(createDatabase()),
            ReminderDao(createDatabase())
        )
    }
    val eventRepository: EventRepository by lazyEventRepository

    private val lazyTimetableRepository =
        lazy { TimetableRepository(applicationContext, TimetableDao(createDatabase())) }
    val timetableRepository: TimetableRepository by lazyTimetableRepository

    private val lazyLessonRepository =
        lazy {
            CollaborativeLessonRepository(
                applicationContext,
                LessonDao(createDatabase())
            )
        }
    val lessonRepository: CollaborativeLessonRepository by lazyLessonRepository

    private val lazyLessonOccurrenceRepository =
        lazy {
            LessonOccurrenceRepository(
                applicationContext,
                LessonOccurrenceDao(createDatabase())
            )
        }
    val lessonOccurrenceRepository: LessonOccurrenceRepository by lazyLessonOccurrenceRepository

    private val lazyHolidayRepository =
        lazy { HolidayRepository(applicationContext, HolidayDataSource(createDatabase())) }
    val holidayRepository: HolidayRepository by lazyHolidayRepository

    private val lazyCollaborativeRepository = lazy { CollaborativeRepository() }
    val collaborativeRepository: CollaborativeRepository by lazyCollaborativeRepository

    /**
     * A computed property, so BillingDatabase.getDatabase runs on every read;
     * createBillingRepository reads it twice.
     */
    private val database: BillingDatabase
        get() = BillingDatabase.getDatabase(this)

    fun createDataSource(): AuthRepository =
        AuthRepository.getOrCreate(createDatabase())

    fun createFeatureFlags(): FeatureFlags =
        FeatureFlags.getInstance(this)

    private fun createBillingRepository(): BillingRepository =
        BillingRepository.getInstance(database.syncSteps(), database.syncStepsV2())

    private fun createCloudRepository(): CloudRepository =
        CloudRepository.getInstance(createAnalytics())

    /**
     * Each call first obtains the billing, cloud and feature-flag objects, then passes all three
     * to PreferenceStore.getInstance.
     */
    fun createGradeRepository(): PreferenceStore =
        PreferenceStore.getInstance(
            createBillingRepository(),
            createCloudRepository(),
            createFeatureFlags()
        )

    fun createDatabase(): RealmManager =
        RealmManager.getOrCreate(this)

    private fun createPreferenceStore(): AppLifecycleObserver =
        AppLifecycleObserver.obtain(this)

    /**
     * The debug setting is checked on every call, so the Backend handed to
     * CloudRepository.getInstance reflects the setting at that moment.
     */
    private fun createAnalytics(): Backend =
        if (DebugSettings.isLocalBackendEnabled())
            ItemDataSource.shared()
        else
            Backend.SHARED.backend

    /**
     * onLowMemory replaces this scope, so callers should read the property each time instead of
     * holding on to an old scope.
     */
    var logger: CoroutineScope = MainScope()
        private set

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Order matters here: Realm.init must run before setDefaultConfiguration, which must run
        // before getDefaultInstance opens the Realm with that configuration.
        Realm.init(this, "School-Planner/8.9.0")
        Realm.setDefaultConfiguration(RealmConfigFactory.createRealmConfig(this))
        realm = Realm.getDefaultInstance()
        createDatabase().setLocalRealm(realm)
        ProcessLifecycleOwner.get().lifecycle.addObserver(createPreferenceStore())
        // The log level is set before configure so that configuration itself logs at DEBUG.
        Purchases.logLevel = LogLevel.DEBUG
        // With observerMode(true), the Purchases client records transactions without finishing
        // them itself.
        Purchases.configure(
            PurchasesConfiguration.Builder(this, "goog_REVENUECAT_API_KEY")
                .observerMode(true)
                .build()
        )
        StartupManager
            .getInstance()
            .initialize()
        NotificationScheduler.createNotificationChannels(applicationContext)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Cancelling cancels every coroutine launched in the old scope. A fresh MainScope takes
        // its place so that later launches still run.
        logger.cancel("onLowMemory() called by system")
        logger = MainScope()
    }

    companion object {
        /**
         * Process-wide cache shared by all callers of getHelper. Null means it is not loaded yet,
         * or the stored identifier did not resolve.
         */
        private var currentHelper: GradeScale? = null

        /**
         * Throws ClassCastException if the activity's application is not a MyApplication.
         */
        fun getApplication(context: Activity): MyApplication = context.application as MyApplication

        /**
         * Loads from preferences on first use. If forIdentifier yields null, this returns null
         * and loading is retried on the next call.
         */
        fun getHelper(context: Context): GradeScale? =
            if (currentHelper != null) {
                currentHelper
            } else {
                loadSelectedHelper(context)
                currentHelper
            }

        @JvmStatic
        fun getLocale(context: Context): Locale =
            (if (Build.VERSION.SDK_INT >= 24) {
                context.resources.configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                context.resources.configuration.locale
            }) ?: Locale.getDefault()

        private fun loadSelectedHelper(context: Context) {
            val sharedPref = context.getSharedPreferences(
                "MainActivity", Context.MODE_PRIVATE
            )
            // Reads the preference file named "MainActivity". A missing key yields
            // "system_10points_asc", so a fresh install resolves that identifier.
            val identifier = sharedPref.getString(
                "pref_grade_helper_identifier",
                "system_10points_asc"
            )
            currentHelper = GradeScale.forIdentifier(identifier)
        }

        /**
         * Replaces only the in-memory cache; the preference that loadSelectedHelper reads is not
         * written here.
         */
        fun setHelper(helper: GradeScale) {
            currentHelper = helper
        }
    }

    /**
     * Builds a new Configuration on every read, but each one carries the same workerFactory, which
     * is why factories added by initWorkManager persist.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(4)
            .setWorkerFactory(workerFactory)
            .build()
}
