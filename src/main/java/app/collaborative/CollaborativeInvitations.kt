/*
 * Offers and runs the invitation flows for shared timetables. It sends the invitation text by
 * email, SMS, WhatsApp, a share chooser, the clipboard or a QR image, and shows confirm dialogs
 * worded by whether the signed-in Firebase user owns the timetable. It limits how many shared
 * timetables can be created, depending on premium status, and converts a local timetable into a
 * shared copy. The object holds no state: each call takes its Context, and the suspend functions
 * read repositories from MyApplication before showing dialogs or bottom sheets through the given
 * FragmentManager.
 */
package app.collaborative

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.settings.AccountActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import alert.DialogFactory
import kotlinx.coroutines.delay
import preferences.AppPreferences
import app.repository.CollaborativeLessonRepository.CollaborativeLessonWithOccurrences
import presentation.timetable.dialog.InvitationBottomSheetFragment
import presentation.timetable.dialog.TimetableSetupSheet
import utils.IdGenerator

object CollaborativeInvitations {

    /**
     * Any failure to start the email app, such as no app handling the intent, is logged and shown
     * as a short toast instead of crashing.
     */
    fun sendInvitationByEmail(context: Context, invitationId: String) {
        val title = context.getString(R.string.send_invitation_subject)
        val message = context.getString(R.string.send_invitation_message, invitationId)

        val sendIntent = Intent(Intent.ACTION_SENDTO)
        // The bare mailto scheme with ACTION_SENDTO offers only email apps and leaves the
        // recipient empty for the user to fill in.
        sendIntent.data = Uri.parse("mailto:")
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)

        try {
            context.startActivity(sendIntent)
        }
        catch (exception: Exception) {
            Log.e("CollaborativeTimetable", "Error sending email.", exception)
            showToast(context, R.string.send_invitation_external_error)
        }
    }

    fun sendInvitationBySms(context: Context, invitationId: String) {
        val message = context.getString(R.string.send_invitation_message, invitationId)

        val sendIntent = Intent(Intent.ACTION_SENDTO)
        // No phone number follows smsto, so the user picks the recipient, and the text goes in the
        // sms_body extra, which messaging apps read instead of EXTRA_TEXT.
        sendIntent.data = Uri.parse("smsto:")
        sendIntent.putExtra("sms_body", message)

        try {
            context.startActivity(sendIntent)
        }
        catch (exception: Exception) {
            Log.e("CollaborativeTimetable", "Error sending SMS.", exception)
            showToast(context, R.string.send_invitation_external_message_error)
        }
    }

    fun sendInvitationByWhatsApp(context: Context, invitationId: String) {
        val message = context.getString(R.string.send_invitation_message, invitationId)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        // Restricting the intent to this package means startActivity throws when that app is
        // missing, which lands in the catch below and shows the WhatsApp-specific error toast.
        sendIntent.setPackage("com.whatsapp")
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)

        try {
            context.startActivity(sendIntent)
        }
        catch (exception: Exception) {
            Log.e("CollaborativeTimetable", "Error sending message using WhatsApp.", exception)
            showToast(context, R.string.send_invitation_external_whatsapp_error)
        }
    }

    /** Puts the invitation message on the clipboard (written from its caller, the invitation sheet). */
    fun copyToClipboard(context: Context, invitationId: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The clip label is the raw invitation id, while the copied text is the full invitation
        // message built from it.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(invitationId, context.getString(R.string.send_invitation_message, invitationId)))
    }

    /**
     * Shares the invitation link as a QR code picture (written from its caller, the invitation sheet); drawn with zxing
     * as AppleAppSheet draws its QR code, handed over through the app's FileProvider.
     */
    fun shareQr(context: Context, invitationId: String) {
        // Only the invitation link is encoded here, not the whole message, into a bit matrix
        // requested at 500 by 500; the bitmap below takes its size from the matrix itself.
        val matrix = MultiFormatWriter().encode(context.getString(R.string.invitation_link, invitationId), BarcodeFormat.QR_CODE, 500, 500, null)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // Each set module becomes a black pixel and every other one white, one setPixel call per
        // pixel on the calling thread.
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        // The file name is fixed, so each share overwrites the previous image, and mkdirs creates
        // the invitations folder under the cache directory on first use.
        val file = File(context.cacheDir, "invitations/invitation.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The read-permission flag lets the receiving app open the content URI that FileProvider
        // makes for the cached file under the given authority.
        val sendIntent = Intent(Intent.ACTION_SEND).setType("image/png").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "zalbevik.android.gradehelper.provider", file))
        try {
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.invite_share)))
        }
        catch (exception: Exception) {
            Log.e("CollaborativeTimetable", "Error sending QR code.", exception)
            showToast(context, R.string.send_invitation_external_message_error)
        }
    }

    /**
     * Unlike the email, SMS and WhatsApp variants, this lets the user pick any app that accepts
     * plain text.
     */
    fun shareInvitation(context: Context, invitationId: String) {
        val message = context.getString(R.string.send_invitation_message, invitationId)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)

        val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.invite_share))
        try {
            context.startActivity(shareIntent)
        }
        catch (exception: Exception) {
            Log.e("CollaborativeTimetable", "Error sending with chooser.", exception)
            showToast(context, R.string.send_invitation_external_message_error)
        }
    }

    fun showConfirmDialog(context: Context, timetable: Timetable, onConfirm: () -> Unit) {
        val collaborativeTimetable = timetable as? CollaborativeTimetable
        val userId = Firebase.auth.uid
        // A signed-out user has a null uid and so never counts as owner.
        val isOwner = userId != null && collaborativeTimetable?.isOwner(userId) == true

        // A local timetable counts as invitable, as does a shared one the user owns; for example,
        // a shared timetable viewed by a non-owner gives false, so the dialog shows the link icon,
        // the not-owner message and the join-with-id button. Both variants call onConfirm, and the
        // caller decides what that does.
        val canInvite = collaborativeTimetable == null || isOwner

        val buttonIcon = if (canInvite) R.drawable.ic_send_circle else R.drawable.ic_link
        val titleId = R.string.join_collaborative_timetable_title
        val messageId = if (canInvite) R.string.join_collaborative_timetable_message else R.string.join_collaborative_timetable_not_owner_message
        val positiveBtnId = if (canInvite) R.string.send_invitation else R.string.join_with_id

        DialogFactory.create(
            context,
            buttonIcon,
            titleId,
            messageId,
            positiveBtnId,
            { onConfirm() },
            R.string.cancel
        ).show()
    }

    /**
     * Asks before deleting a timetable, or leaving a shared one the signed-in user does not own (written from its
     * caller, TimetableActions.showConfirmation).
     */
    fun showConfirmation(context: Context, timetable: Timetable, onConfirm: () -> Unit) {
        val userId = Firebase.auth.uid
        // Leaving applies only to a shared timetable whose owner is not the current user,
        // including when nobody is signed in; a local timetable always gets the delete wording.
        val leave = timetable is CollaborativeTimetable && (userId == null || !timetable.isOwner(userId))
        DialogFactory.create(
            context,
            if (leave) R.drawable.ic_exit_to_app else R.drawable.ic_delete,
            if (leave) R.string.leave_timetable_title else R.string.delete_timetable_title,
            if (leave) R.string.leave_timetable_message else R.string.delete_timetable_message,
            if (leave) R.string.menu_leave else R.string.menu_delete,
            { onConfirm() },
            R.string.cancel
        ).show()
    }

    /**
     * Here onConfirm fires only from the subscribe button of the limit dialog, not when the setup
     * sheet is opened or completed.
     */
    suspend fun showSetupSheet(context: Context, childFragmentManager: FragmentManager, onConfirm: () -> Unit) {
        // If not logged in, redirect to account screen
        if (Firebase.auth.currentUser == null) {
            val intent = Intent(context, AccountActivity::class.java)
            ContextCompat.startActivity(context, intent, null)
            return
        }

        // Without a MyApplication instance the method returns silently, with no toast.
        val app = context.applicationContext as? MyApplication ?: return

        val isPremium = app.createGradeRepository().isPremium()
        // A null fetch result is treated as zero timetables, so the limit check passes and the
        // setup sheet opens.
        val timetableCount = app.collaborativeRepository.fetchTimetables()?.size ?: 0
        // Limit reached: one timetable without premium, ten with it
        if (!isPremium && timetableCount >= 1 || isPremium && timetableCount >= 10) {
            DialogFactory.create(
                context,
                R.drawable.ic_premium,
                R.string.premium_feature_title,
                R.string.collaborative_timetable_limit_message,
                R.string.premium_shared_cl_subscribe,
                { onConfirm() },
                R.string.premium_shared_dismiss
            ).show()
            return
        }

        TimetableSetupSheet().apply {
            // The flag tells the setup sheet that it is creating a shared timetable.
            arguments = bundleOf(
                "isCollaborativeTimetable" to true
            )
        }.show(childFragmentManager, TimetableSetupSheet::class.simpleName)
    }

    suspend fun createInvitation(context: Context, childFragmentManager: FragmentManager, timetable: Timetable, onCreateTimetable: () -> Unit, onInvitationLimit: () -> Unit) {
        // An existing shared timetable goes straight to the invitation sheet with no limit check;
        // loadTimetable is called before show.
        if (timetable is CollaborativeTimetable) {
            InvitationBottomSheetFragment().apply {
                loadTimetable(timetable.id)
            }.show(childFragmentManager, "CollaborativeTimetableCreateInvitationBottomSheetFragment")
        }
        else {
            // Unlike showSetupSheet, a missing MyApplication here shows a generic error toast.
            val app = context.applicationContext as? MyApplication ?: run {
                showToast(context, R.string.error_generic)
                return
            }

            val isPremium = app.createGradeRepository().isPremium()
            val timetableCount = app.collaborativeRepository.fetchTimetables()?.size ?: 0
            // Limit reached: one timetable without premium, ten with it
            if (!isPremium && timetableCount >= 1 || isPremium && timetableCount >= 10) {
                DialogFactory.create(
                    context,
                    R.drawable.ic_premium,
                    R.string.premium_feature_title,
                    R.string.collaborative_timetable_limit_message,
                    R.string.premium_shared_cl_subscribe,
                    { onInvitationLimit() },
                    R.string.premium_shared_dismiss
                ).show()
            }
            else {
                // Within the limit, confirming only calls onCreateTimetable; nothing is created in
                // this method.
                DialogFactory.create(
                    context,
                    R.drawable.ic_collaborative_export,
                    R.string.create_collaborative_timetable_title,
                    R.string.create_collaborative_timetable_message,
                    R.string.create_collaborative_timetable_create,
                    { onCreateTimetable() },
                    R.string.cancel
                ).show()
            }
        }
    }

    suspend fun convertTimetable(context: Context, childFragmentManager: FragmentManager, timetable: Timetable) {
        val app = context.applicationContext as? MyApplication ?: run {
            showToast(context, R.string.error_generic)
            return
        }
        // A timetable that is already shared cannot be converted again.
        if (timetable is CollaborativeTimetable) {
            showToast(context, R.string.error_generic)
            return
        }

        val prefs = app.lessonRepository
        val selectedPlanner = app.plannerRepository.getSelectedPlanner() ?: run {
            showToast(context, R.string.error_generic)
            return
        }
        // Read before the timetable is deleted: afterwards its lessons no longer link to it.
        val deletedTimetableLessons = prefs.getLessonsByTimetable(timetable.id)
        // The original timetable and its subjects are deleted only once the copy has been inserted.
        val deletedTimetable = timetable
        // Every subject of the selected planner is copied, not only those used by this timetable,
        // matching the planner-wide deletion done after the insert.
        val deletedSubjects = app.subjectRepository.getAllSubjects().filter { it.planner?.id == selectedPlanner.id }
        val deletedLessonOccurrences = app.lessonOccurrenceRepository.getLessonOccurrencesForLessons(deletedTimetableLessons.map { it.id })

        // Maps old subject ids to their fresh ids so that copied lessons can point at the new
        // subjects; for example, a lesson on subject a1, renamed to x9, gets subject x9.
        val deletedSubjectIdsToNew = mutableMapOf<String, String>()
        val newSubjects = deletedSubjects.map {
            val newId = IdGenerator.generate()
            deletedSubjectIdsToNew[it.id] = newId
            CollaborativeSubject(it).apply { id = newId }
        }
        // The copy's title comes from a format string holding the old title, and its subjects are
        // keyed by their new ids.
        val newTimetable = CollaborativeTimetable(deletedTimetable).copyWith(
            title = context.getString(R.string.collaborative_timetable_copy_timetable, deletedTimetable.title),
            subjects = newSubjects.associateBy { it.id }
        )

        val loadingDialog = DialogFactory.createLoading(context, R.string.converting_timetable_to_collaborative_timetable)
        loadingDialog.show()

        // The insert yields the stored id, or null on failure; on null nothing local is deleted
        // and only the error toast appears.
        val timetableInsertResult = app.collaborativeRepository.insertTimetable(newTimetable)
        if (timetableInsertResult != null) {
            // If the local delete fails, the method stops after the shared copy has been inserted,
            // with no lessons copied into it.
            if (!app.timetableRepository.deleteTimetable(selectedPlanner.id, timetable.id)) {
                loadingDialog.dismiss()
                showToast(context, R.string.error_generic)
                return
            }
            app.subjectRepository.deleteSubjectsOfPlanner(selectedPlanner.id)
            // The id from the insert replaces the copied one, so the lessons, the stored
            // preference and the invitation sheet all refer to the stored timetable.
            newTimetable.id = timetableInsertResult
            prefs.insertCollaborativeLessons(
                deletedTimetableLessons.map { lesson ->
                    val newCollaborativeLesson = CollaborativeLesson(lesson)
                    // A lesson without a subject, or whose subject id is not in the map, gets a
                    // null subject in the copy.
                    val subjectId = lesson.subject?.id?.let {
                        deletedSubjectIdsToNew.get(it)
                    }
                    newCollaborativeLesson.timetable = newTimetable
                    newCollaborativeLesson.subject = newSubjects.find { it.id == subjectId }
                    CollaborativeLessonWithOccurrences(
                        lesson = newCollaborativeLesson,
                        occurrences = deletedLessonOccurrences
                            .filter { it.lessonId == lesson.id }
                            .map {
                                CollaborativeLessonOccurrence(it).apply {
                                    id = IdGenerator.generate()
                                }
                            }
                    )
                }
            )

            // Suspends for two seconds, without blocking the thread, while the loading dialog is
            // still showing.
            delay(2000L)

            // Saving the new id under this key makes the shared copy the selected timetable; apply
            // writes in the background.
            AppPreferences.getPreferences(context)
                .edit()
                .putString("selected_timetable_id", newTimetable.id)
                .apply()

            loadingDialog.dismiss()
            // The flow ends by opening the invitation sheet for the new timetable, just as
            // createInvitation does for an existing shared one.
            InvitationBottomSheetFragment().apply {
                loadTimetable(newTimetable.id)
            }.show(childFragmentManager, "CollaborativeTimetableCreateInvitationBottomSheetFragment")
        }
        else {
            loadingDialog.dismiss()
            showToast(context, R.string.error_generic)
        }
    }

    /**
     * Every failure in this object ends up here as a short toast built from a string resource.
     */
    private fun showToast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
