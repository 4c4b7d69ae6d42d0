package planner

import android.content.Context
import preferences.AppPreferences

/**
 * The planners of the old app: each a database file "zalbevik.<name>.db" in the databases folder
 * (where DriveLegacyRestoreWorker puts a restored one), imported by LegacyDatabaseImporterWorker.
 */
object PlannerRepository {
    private const val PREFIX = "zalbevik."

    /** Names after the prefix, e.g. "school.db" (or "school" without the extension), sorted. */
    fun getPlannerNames(context: Context, withExtension: Boolean): List<String> {
        val folder = context.getDatabasePath("a").parentFile ?: return emptyList()
        return (folder.list() ?: emptyArray())
            .filter { it.startsWith(PREFIX) && it.endsWith(".db") }
            .map { it.removePrefix(PREFIX) }
            .map { if (withExtension) it else it.removeSuffix(".db") }
            .sorted()
    }

    /** The old app's last used planner, as its file name after the prefix; null when none was stored. */
    fun getDefaultPlannerName(context: Context): String? =
        AppPreferences.getPreferences(context).getString("pref_last_used_planner", null)
}
