/*
 * Keeps the photo for a teacher being created or edited, copies a picked image into the teachers
 * metadata directory, and saves the teacher through the repositories under the currently selected
 * planner. findTeacher must run before updateTeacher, because it stores the teacher id that
 * updateTeacher reuses. combinedFile prefers a newly imported file over the photo loaded from the
 * stored teacher. When the view model is cleared, each file it still holds is passed to a
 * background worker, which deletes the file only if no stored teacher references its name.
 */
package zalbevik.android.gradehelper.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.attendance.TeacherDao
import app.livedata.combine2
import app.repository.PlannerRepository
import app.repository.TeacherRepository
import storage.MetadataDirs
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/**
 * A [ViewModel] subclass for managing data concerning a [Teacher].
 */
class TeacherCommitFragmentViewModel(application: Application, private val plannerRepository: PlannerRepository, private val teacherRepository: TeacherRepository) : AndroidViewModel(application) {

    /**
     * Set only by findTeacher; updateTeacher returns false while it is still null.
     */
    private var teacherId: String? = null
    var plannerName: String? = null
    var pendingFileName: String? = null
    var photos: List<Any> = ArrayList()

    /**
     * Holds the photo already attached to the loaded teacher.
     */
    private val imageFile = MutableLiveData<File?>()
    /**
     * Holds a freshly imported copy made by importImage.
     */
    private val cameraFile = MutableLiveData<File?>()
    /**
     * A non-null imported file wins: with a loaded photo a.jpg and an imported b.jpg the result is
     * b.jpg, and with no import it is a.jpg.
     */
    val combinedFile: LiveData<File?> = combine2(imageFile, cameraFile) { imageFile, cameraFile ->
        if (cameraFile == null) imageFile else cameraFile
    }

    /* ----------------- LIFECYCLE HOOKS ----------------- */

    override fun onCleared() {
        super.onCleared()
        // Cleanup goes to WorkManager so that it can run after this scope ends and can check the
        // database before deleting anything.
        imageFile.value?.let {
            val data = Data.Builder()
                    .putString("FILE_NAME", it.name)
                    .build()

            val workRequest = OneTimeWorkRequestBuilder<OnClearedWorker>()
                    .setInputData(data)
                    .build()

            WorkManager.getInstance(getApplication()).enqueue(workRequest)
        }
        cameraFile.value?.let {
            val data = Data.Builder()
                    .putString("FILE_NAME", it.name)
                    .build()

            val workRequest = OneTimeWorkRequestBuilder<OnClearedWorker>()
                    .setInputData(data)
                    .build()

            WorkManager.getInstance(getApplication()).enqueue(workRequest)
        }
    }

    /* ----------------- FILE HANDLING ----------------- */

    fun importImage(imageUri: Uri) {
        // Drops the previous imported copy so repeated imports do not pile up files; the loaded
        // photo in imageFile is left alone.
        cameraFile.value?.delete()
        cameraFile.value = null

        val date = LocalDateTime.now().
                format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss", Locale.ENGLISH))
        // createTempFile adds a unique part and the .jpg suffix to this prefix, so two imports in
        // the same second still get distinct files.
        val fileName = "JPEG_${date}_"

        val imageFile: File = try {
            val storageDir = MetadataDirs.getTeachersDir(getApplication<Application>().applicationContext)
            File.createTempFile(
                    fileName,
                    ".jpg",
                    storageDir
            )
        } catch (e: Exception) {
            Log.e("TeacherCommitFragmentVM", "Error creating temporary file", e)
            // On failure cameraFile stays null, so combinedFile falls back to the loaded photo.
            return
        }

        try {
            getApplication<Application>().contentResolver.openInputStream(imageUri)!!.use { inputStream ->
                FileOutputStream(imageFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        } catch (e: Exception) {
            Log.e("TeacherCommitFragmentVM", "Error copying uri contents to file", e)
            return
        }
        // The file is published only after the whole copy succeeds, so combinedFile never exposes
        // a partly written image.
        cameraFile.value = imageFile
    }

    /* ----------------- OPERATIONS ----------------- */

    suspend fun commitTeacher(teacher: Teacher): Boolean {
        // With no selected planner nothing is inserted and false is returned.
        val selectedPlanner = plannerRepository.getSelectedPlanner() ?: return false
        teacher.id = UUID.randomUUID().toString()
        teacher.planner = selectedPlanner
        // Only the bare name is stored; readers resolve it against the teachers directory.
        teacher.imageFilename = combinedFile.value?.name
        // Success means the repository returned a non-null result.
        return teacherRepository.insertTeacher(teacher) != null
    }

    suspend fun findTeacher(teacherId: String): Teacher? {
        val selectedPlanner = plannerRepository.getSelectedPlanner() ?: return null
        return teacherRepository.getTeacher(selectedPlanner.id, teacherId)?.also {
            this.teacherId = it.id
            it.imageFilename?.let { fileName ->
                val filesDir = MetadataDirs.getTeachersDir(getApplication<Application>().applicationContext)
                val file = File(filesDir, fileName)
                // A stored name whose file no longer exists is treated as having no photo.
                imageFile.value = if (file.exists()) file else null
            } ?: kotlin.run { imageFile.value = null }
        }
    }

    suspend fun updateTeacher(teacher: Teacher): Boolean {
        // Uses the id remembered by findTeacher rather than any id already on the passed object.
        val teacherId = teacherId ?: return false
        val selectedPlanner = plannerRepository.getSelectedPlanner() ?: return false
        teacher.id = teacherId
        teacher.planner = selectedPlanner
        teacher.imageFilename = combinedFile.value?.name
        return teacherRepository.updateExistingTeacher(teacher)
    }

    /* ----------------- WORKERS ----------------- */

    class OnClearedWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

        override suspend fun doWork(): Result {
            val filesDir = MetadataDirs.getTeachersDir(applicationContext)
            // The name comes from the input data built in onCleared.
            val fileName = inputData.getString("FILE_NAME")!!
            val file = File(filesDir, fileName)
            // The worker opens its own Realm instance because it runs apart from the view model;
            // that instance is closed before returning.
            val config = (context.applicationContext as MyApplication).createDatabase().getRealm(context)
            val realm = Realm.getInstance(config)

            // Check to see if any other teacher is using the photo
            val teacherDao = TeacherDao(realm, null)
            val teacherRepoTmp = TeacherRepository(teacherDao)
            val allTeachers = teacherRepoTmp.getAllTeachers()
            val imageFilenames = allTeachers.map { it.imageFilename }

            // A photo that a saved teacher now points to is kept, while an imported file that was
            // never saved is removed.
            if (!imageFilenames.contains(file.name)) {
                file.delete()
                Log.d("TeacherCommitFragmentVM", "Deleted file: ${file.name}")
            }
            realm.close()
            // Reports success whether or not a file was deleted.
            return Result.success()
        }
    }
}
