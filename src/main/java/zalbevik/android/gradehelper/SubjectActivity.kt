package zalbevik.android.gradehelper

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the subject dashboard (src/pending/.../SubjectActivity.kt, job 27) is in the build; that
 * file replaces this one at merge. Only the class, so that the subject picker (app.dialog.SubjectListDialogs),
 * which opens it, compiles; it shows nothing yet.
 */
class SubjectActivity : AppCompatActivity()
