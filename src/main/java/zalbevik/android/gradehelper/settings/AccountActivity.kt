package zalbevik.android.gradehelper.settings

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the account screen (src/pending/.../settings/AccountActivity.kt, job 53) is in the build; that
 * file replaces this one at merge. Only the class, so that the timetable tab and the shared-timetable actions,
 * which open it for a signed-out user, and SettingsFragment compile; it shows nothing yet.
 */
class AccountActivity : AppCompatActivity()
