package app.dialog

import android.content.Context
import androidx.core.content.edit
import preferences.AppPreferences

/**
 * The DialogStateStore class manages state of dialogs.
 */
object DialogStateStore {
    enum class DialogState(val value: Int) {
        SHOW(0),
        HIDDEN(1);

        companion object {
            /**
             * Select a [DialogState] by its value.
             * @param type Value.
             * @return DialogState.
             */
            fun fromValue(type: Int): DialogState? {
                // Any stored value other than 0 or 1 yields null.
                when(type) {
                    0 -> return SHOW
                    1 -> return HIDDEN
                }
                return null
            }
        }
    }
    /**
     * Get the state of a dialog.
     * @param context Context.
     * @param id Id of the dialog.
     * @return DialogState
     */
    fun getState(context: Context, id: String): DialogState? {
        val preferences = AppPreferences.getPreferences(context)
        return when (id) {
            "dialog_grading_systems" -> DialogState.fromValue(preferences.getInt("dialog_grading_systems", 0))
            else -> null
        }
    }

    /**
     * Set the state of a dialog.
     * @param context Context.
     * @param id Id of the dialog.
     * @param state State to set.
     */
    fun setState(context: Context, id: String, state: DialogState) {
        val preferences = AppPreferences.getPreferences(context)
        // Ids other than this one are ignored here, and getState returns null for them.
        when(id) {
            "dialog_grading_systems" -> preferences.edit {
                putInt("dialog_grading_systems", state.value)
            }
        }
    }
}
