package zalbevik.android.gradehelper

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the editor (src/pending/.../CommitActivity.kt, jobs 11-21) is in the build; that
 * file replaces this one at merge. Only the class, so that the screens which open the editor with
 * an entity type and id compile; it shows no editor yet.
 */
class CommitActivity : AppCompatActivity()
