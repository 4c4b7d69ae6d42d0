/*
 * Supplies default UI actions for a timetable screen: toasts, saving the selected timetable, and
 * sheets and dialogs for setup, settings, sharing, leaving and deleting. Implementers provide only
 * repository, which deleting uses; every other method works from the context, activity or fragment
 * manager passed in. For collaborative timetables, ownership is checked against the signed-in user
 * to choose dialog text and the options offered, and sharing, leaving and delete confirmation are
 * handed to CollaborativeInvitations. A null timetable in handleShare or handleLeave falls back to
 * a warning dialog that leads to the setup sheet.
 */
package app.timetable.actions

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.auth.getFirebaseAuth
import com.google.firebase.Firebase
import app.billing.DateViewModel
import app.collaborative.CollaborativeInvitations
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import alert.DialogFactory
import preferences.AppPreferences
import presentation.timetable.dialog.CollaborativeSubjectDialogs
import presentation.timetable.dialog.InvitationBottomSheetFragment
import presentation.timetable.dialog.TimetableSetupSheet
import share.openShareScreen
import zalbevik.android.gradehelper.R

interface TimetableActions {
    /**
     * Display a toast
     * @param context the context
     * @param message resource string id with the message to print
     */
    fun showToast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, ContextCompat.getString(context, message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Saves the id under the key selected_timetable_id, so any code reading the choice must use
     * that same key string.
     */
    fun saveSelectedTimetable(context: Context, timetable: Timetable) {
        val appPref = AppPreferences.getPreferences(context)
        val editor = appPref.edit()
        editor.putString("selected_timetable_id", timetable.id)
        editor.apply()
    }

    /**
     * Show the timetable setup sheet
     * @param manager the fragment manager
     */
    fun showHelp(manager: FragmentManager) {
        val frag = TimetableSetupSheet()
        frag.show(manager, TimetableSetupSheet::class.java.simpleName)
    }

    /**
     * Show a confirmation dialog for deleting or leaving the timetable
     *
     * @param context the context
     * @param timetable the timetable concerned
     * @param onWarningConfirmed callback called if the warning is confirmed
     */
    private fun showConfirmation(context: Context, timetable: Timetable, onWarningConfirmed: () -> Unit) {
        CollaborativeInvitations.showConfirmation(context, timetable) { onWarningConfirmed() }
    }

    /**
     * Show the settings sheet
     * @param manager the fragment manager
     * @param timetable the timetable to show settings for
     */
    fun showSettingsDialog(manager: FragmentManager, timetable: Timetable) {
        val frag = InvitationBottomSheetFragment()
        // The id is given to the sheet before show(), so it is already set when the sheet is
        // displayed.
        frag.loadTimetable(timetable.id)
        frag.show(manager, InvitationBottomSheetFragment::class.simpleName)
    }

    /**
     * Open the share screen for the timetable
     * @param activity the activity
     * @param timetable the timetable to share
     */
    fun shareTimetable(activity: FragmentActivity, timetable: Timetable) {
        // The share screen receives the timetable id and the entity type in a bundle under the
        // keys entity_id and entity_type.
        openShareScreen(activity, bundleOf("entity_id" to timetable.id, "entity_type" to 8))
    }

    /**
     * Delete the timetable, with a progress dialog shown for collaborative ones
     * @param context the context
     * @param timetable the timetable to delete
     */
    suspend fun runUpdateWithProgress(context: Context, timetable: Timetable) {
        // If cloud is not activated, don't show progress
        if (timetable !is CollaborativeTimetable) {
            // Plain timetables are deleted straight away with no progress dialog, and the delete
            // result is ignored on this path, so no error toast appears.
            repository.deleteTimetable(timetable)
            return
        }

        // With no signed-in user the id is null and the user counts as not the owner, so the
        // non-owner message is used.
        val userId = Firebase.getFirebaseAuth().uid
        val isThisUserTheOwner = userId != null && timetable.isOwner(userId)
        // The progress message resource differs for owners and for other members.
        val progressDialog =
            DialogFactory.createLoading(context, if (isThisUserTheOwner) R.string.timetable_deleting else R.string.timetable_leaving)
        progressDialog.show()

        // Delete timetable using repository
        val updateResult = try {
            repository.deleteTimetable(timetable)
        } finally {
            // Stop showing progress
            progressDialog.dismiss()
        }
        // If there's an error show a message
        updateResult?.let { showToast(context, R.string.error) }
    }

    /**
     * Handle sharing of the timetable
     * @param activity the activity
     * @param fragmentManager the fragment manager
     * @param timetable the timetable to share, or null to show the warning dialog
     * @param onConfirm callback passed on to the share flow
     */
    suspend fun handleShare(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        timetable: Timetable?,
        onConfirm: () -> Unit,
    ) {
        // Without a timetable there is nothing to share, so the warning dialog offers the setup
        // sheet instead.
        if (timetable == null) {
            showWarningDialog(activity, fragmentManager)
            return
        }

        // The first callback forwards the confirmation; the second shows the info sheet only when
        // the activity implements BillingHost and otherwise does nothing.
        CollaborativeInvitations.createInvitation(
            activity,
            fragmentManager,
            timetable,
            { onConfirm() },
            {
                (activity as? BillingHost)?.
                    showInfoSheet()
            },
        )
    }

    /**
     * Handle leaving the timetable
     * @param activity the activity
     * @param fragmentManager the fragment manager
     * @param timetable the timetable to leave, or null to show the warning dialog
     */
    suspend fun handleLeave(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        timetable: Timetable?,
    ) {
        if (timetable == null) {
            showWarningDialog(activity, fragmentManager)
            return
        }
        CollaborativeInvitations.convertTimetable(
            activity,
            fragmentManager,
            timetable,
        )
    }

    /**
     * Handle delete confirmation
     * @param activity the activity
     * @param fragmentManager the fragment manager
     */
    suspend fun handleDeleteConfirm(activity: BillingHost, fragmentManager: FragmentManager) {
        // The callback always shows the info sheet on the given host, which is why this method
        // takes a BillingHost rather than any activity.
        CollaborativeInvitations.showSetupSheet(
            activity,
            fragmentManager,
        ) {
            activity.showInfoSheet()
        }
    }

    /**
     * Show options menu
     * @param activity the activity
     * @param timetable the timetable to show options for
     */
    fun showOptionsMenu(
        activity: FragmentActivity,
        timetable: Timetable,
        onShareClickListener: () -> Unit,
        onDeleteOrQuitConfirmation: () -> Unit
    ) {
        // Null for a plain timetable; the share branch and the two flags passed below rely on
        // this.
        val collaborativeTimetable = timetable as? CollaborativeTimetable
        val userId = Firebase.getFirebaseAuth().uid
        // True only for a collaborative timetable owned by the signed-in user; a missing user or a
        // plain timetable gives false.
        val isOwned = userId != null && collaborativeTimetable != null && collaborativeTimetable.isOwner(userId)

        CollaborativeSubjectDialogs.createOptionsDialog(
            activity,
            { saveSelectedTimetable(activity, timetable) },
            {
                // The share item calls onShareClickListener for plain timetables, opens settings
                // for owners of collaborative ones, and does nothing for collaborative members who
                // are not owners.
                if (collaborativeTimetable == null) onShareClickListener.invoke()
                else if (isOwned) showSettingsDialog(activity.supportFragmentManager, timetable)
            },
            { shareTimetable(activity, timetable) },
            {
                // Deleting or leaving always goes through the confirmation dialog first, and
                // onDeleteOrQuitConfirmation runs only once the user confirms.
                showConfirmation(activity, timetable) { onDeleteOrQuitConfirmation.invoke() }
            },
            collaborativeTimetable != null,
            isOwned,
        ).show()
    }

    /**
     * Show a warning dialog, if the user confirms, show the timetable setup sheet
     * @param context the context
     * @param manager the fragment manager
     */
    fun showWarningDialog(context: Context, manager: FragmentManager) {
        // The lambda runs when the user confirms and opens a new setup sheet; the remaining
        // arguments are resource ids passed straight to the factory.
        DialogFactory.create(
            context,
            R.drawable.ic_timetable,
            R.string.timetable_missing_title,
            R.string.timetable_missing_message,
            R.string.timetable_create,
            {
                TimetableSetupSheet().show(manager, TimetableSetupSheet::class.java.simpleName)
            },
            R.string.attendance_limits_cancel,
        ).show()
    }

    /**
     * The repository to use for timetable operations.
     */
    val repository: DateViewModel
}
