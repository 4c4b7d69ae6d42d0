package zalbevik.android.gradehelper.utilities.gradehelper

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the grading-system screen (src/pending/.../GradingSystemChooserActivity.kt, job 28) is in
 * the build; that file replaces this one at merge. Only the class, so that the grade editor and
 * CommitActivity, which open it, compile; it shows nothing yet.
 */
class GradingSystemChooserActivity : AppCompatActivity()
