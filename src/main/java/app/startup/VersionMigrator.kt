/*
 * Runs one-time upgrade steps keyed by app version code. migrate reads the installed code and the
 * last code recorded in preferences. It then runs every step whose code lies between them and
 * records the installed code, so those steps do not repeat on the next launch.
 */
package app.startup

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import preferences.AppPreferences
import zalbevik.android.gradehelper.update.LegacyImportScheduler

object VersionMigrator {
    fun migrate(context: Activity) {
        val installedVersionCode = readInstalledVersion(context)
        val migratedVersionCode = readLastMigratedVersion(context)
        runMigrations(context, migratedVersionCode, installedVersionCode)
    }

    private fun readInstalledVersion(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    private fun readLastMigratedVersion(context: Context): Int {
        return AppPreferences.getPreferences(context).getInt("UPDATE_LATEST_VERSION_CODE", 0)
    }

    private fun saveLastMigratedVersion(context: Context, versionCode: Int) {
        AppPreferences.getPreferences(context).edit().apply {
            putInt("UPDATE_LATEST_VERSION_CODE", versionCode)
            apply()
        }
    }

    // Runs the step of every version code after the last migrated one, then stores the installed one.
    private fun runMigrations(context: Activity, migratedVersionCode: Int, installedVersionCode: Int) {
        // Steps run in ascending code order, not in the order of the when branches. Going from 40
        // to 130 runs 41, then 44, then 126. A fresh install starts at 0 and so runs every step up
        // to the installed code.
        for (code in (migratedVersionCode + 1)..installedVersionCode) {
            when (code) {
                44 -> TermDefaultsInitializer.createTerms(context)
                41 -> NotificationDefaults.ensureDefaults(context)
                197 -> NotificationAlarmManager.cancelAlarm(context)
                126 -> LegacyPrefsMigrator.migrate(context)
                260 -> LegacyImportScheduler.rescheduleAll(context)
            }
        }
        // This is stored even when no step ran, including when the installed code is lower than
        // the stored one.
        saveLastMigratedVersion(context, installedVersionCode)
    }
}
