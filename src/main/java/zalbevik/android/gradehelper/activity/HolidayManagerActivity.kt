package zalbevik.android.gradehelper.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the holiday manager (src/pending/.../activity/HolidayManagerActivity.kt, job 38) is in the build;
 * that file replaces this one at merge. Only the class, so that the timetable settings sheet and SettingsFragment, which open it,
 * compiles; it shows nothing yet.
 */
class HolidayManagerActivity : AppCompatActivity()
