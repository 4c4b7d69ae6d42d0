/*
 * Chooses, stores and applies the app's color theme and, below Android 10, its dark-mode setting,
 * all through AppPreferences. The selected theme is saved as an identifier string.
 * getSelectedTheme turns it back into a Theme value, whose themeId applyThemeResource then sets on
 * an activity. From Android 10 on, the dark-mode preference is neither written nor applied here,
 * and isDarkModeEnabled reads the system UI mode instead.
 */
package zalbevik.android.gradehelper.utilities

import preferences.AppPreferences
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import zalbevik.android.gradehelper.R

object ThemeManager {
    /**
     * setTheme affects only views inflated after it, so call this before the activity's content
     * view is created. Below Android 10, every call also reapplies the stored dark-mode flag as
     * the app-wide default night mode.
     */
    fun applyThemeResource(activity: Activity, @StyleRes themeId: Int) {
        activity.setTheme(themeId)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (AppPreferences.getPreferences(activity)
                    .getBoolean("pref_dark_mode_enabled", false)
            ) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }

    /**
     * The default argument reads the saved theme at call time, so a theme stored by
     * saveSelectedTheme takes effect the next time an activity calls this.
     */
    fun applyThemeOption(activity: Activity, option: Theme = getSelectedTheme(activity)) {
        applyThemeResource(activity, option.themeId)
    }

    /**
     * Does nothing from Android 10 on. With forceImmediateSwitch false, the flag is only stored
     * and takes effect at the next applyThemeResource call.
     */
    fun setDarkModeEnabled(context: Context, enabled: Boolean, forceImmediateSwitch: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppPreferences.getPreferences(context)
                .edit {
                    putBoolean("pref_dark_mode_enabled", enabled)
                }
            if (forceImmediateSwitch) {
                AppCompatDelegate.setDefaultNightMode(
                    if (enabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                )
            }
        }
    }

    fun saveSelectedTheme(context: Context, option: Theme) {
        AppPreferences.getPreferences(context)
            .edit(commit = true) {
                putString(
                    "pref_selected_theme",
                    if (option.identifier.isBlank()) "default" else option.identifier
                )
            }
    }

    /**
     * Seven entries in a fixed order, with the dynamic theme first. createDefaultTheme is not
     * among them, and the dynamic entry carries the identifier "default".
     */
    fun getAllThemes(context: Context): List<Theme> =
        listOf(
            createDynamicTheme(context),
            createIndigoTheme(context),
            createPinkTheme(context),
            createVariantTwoTheme(context),
            createAmberTheme(context),
            createLimeTheme(context),
            createVariantThreeTheme(context)
        )

    fun getSelectedTheme(context: Context): Theme {
        val preferences = AppPreferences.getPreferences(context)
        // An empty or unknown string, including "default", falls past every branch. Example:
        // "lime" returns the lime theme whatever pref_dynamic_color holds.
        when (preferences.getString(
            "pref_selected_theme",
            ""
        )) {
            "amber" -> return createAmberTheme(context)
            "indigo" -> return createIndigoTheme(context)
            "pink" -> return createPinkTheme(context)
            "lime" -> return createLimeTheme(context)
            "var2" -> return createVariantTwoTheme(context)
            "var3" -> return createVariantThreeTheme(context)
        }
        // The dynamic theme is offered only from Android 12. Below that, or when
        // pref_dynamic_color is false, the result is the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return if (preferences.getBoolean(
                    "pref_dynamic_color",
                    false
                )
            ) createDynamicTheme(context) else createDefaultTheme(context)
        } else return createDefaultTheme(context)
    }

    /**
     * Colors are resolved against the passed context when the Theme is built. They stay fixed if
     * that context's configuration changes later.
     */
    fun createDefaultTheme(context: Context): Theme =
        Theme(
            "default",
            R.style.AppTheme,
            R.string.settings_theme_default,
            ContextCompat.getColor(context, R.color.material_teal_primary),
            ContextCompat.getColor(context, R.color.material_teal_primary_dark)
        )


    /**
     * Below Android 10 this reads the stored flag. From Android 10 on, it reports the night bits
     * of the given context's current configuration, so it follows the system setting.
     */
    fun isDarkModeEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return AppPreferences.getPreferences(context)
                .getBoolean("pref_dark_mode_enabled", false)
        } else {
            return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
        }
    }

    private fun createAmberTheme(context: Context): Theme =
        Theme(
            "amber",
            R.style.AppThemeYellow,
            R.string.settings_theme_amber,
            ContextCompat.getColor(context, R.color.material_amber_primary),
            ContextCompat.getColor(context, R.color.material_amber_primary_dark)
        )

    private fun createDynamicTheme(context: Context): Theme =
        Theme(
            "default",
            R.style.DynamicTheme,
            R.string.settings_theme_dynamic,
            ContextCompat.getColor(context, R.color.material_default_primary),
            ContextCompat.getColor(context, R.color.material_teal_primary_dark)
        )

    private fun createIndigoTheme(context: Context): Theme =
        Theme(
            "indigo",
            R.style.AppThemeOrange,
            R.string.settings_theme_indigo,
            ContextCompat.getColor(context, R.color.material_indigo_primary),
            ContextCompat.getColor(context, R.color.material_indigo_primary_dark)
        )

    private fun createLimeTheme(context: Context): Theme =
        Theme(
            "lime",
            R.style.AppThemeCyan,
            R.string.settings_theme_lime,
            ContextCompat.getColor(context, R.color.material_lime_primary),
            ContextCompat.getColor(context, R.color.material_lime_primary_dark)
        )

    private fun createPinkTheme(context: Context): Theme =
        Theme(
            "pink",
            R.style.AppThemeBlue,
            R.string.settings_theme_pink,
            ContextCompat.getColor(context, R.color.material_pink_primary),
            ContextCompat.getColor(context, R.color.material_pink_primary_dark)
        )

    private fun createVariantTwoTheme(context: Context): Theme =
        Theme(
            "var2",
            R.style.AppThemePurple,
            R.string.settings_theme_var2,
            ContextCompat.getColor(context, R.color.material_blue_primary),
            ContextCompat.getColor(context, R.color.material_blue_primary_dark)
        )

    private fun createVariantThreeTheme(context: Context): Theme =
        Theme(
            "var3",
            R.style.AppThemeGreen,
            R.string.settings_theme_var3,
            ContextCompat.getColor(context, R.color.material_green_primary),
            ContextCompat.getColor(context, R.color.material_green_primary_dark)
        )

    /**
     * As a data class, it compares all five fields for equality. The dynamic and default themes
     * share the identifier "default" but still differ in themeId and colors. getTitle resolves the
     * string at call time with whichever context it is given.
     */
    data class Theme(
        val identifier: String,
        @StyleRes val themeId: Int,
        @StringRes private val titleRes: Int,
        @ColorInt val color: Int,
        @ColorInt val colorNight: Int
    ) {
        fun getTitle(context: Context): String = context.getString(this.titleRes)

        // True for both the default and the dynamic theme, since both carry "default".
        fun isDefault(): Boolean = identifier == "default"
    }
}
