/*
 * Chooses the editor by entity_type, 4 for homework, 5 for exams and 6 for reminders, and checks
 * each new event in the agenda's list view before editing it by entity_id and deleting it through
 * CommitBottomSheetDialog. The date, category and note sheets are found by tag in either the
 * editor's or its host's fragment manager. The subject and category pickers are Compose content,
 * read and tapped through semantics nodes. stored() seeds planner p1, a term and the subjects s1
 * Maths and s2 Art, and events() reads the planner's events back for each check.
 */
package zalbevik.android.gradehelper.screens

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.dialog.options.SubjectPickerBottomSheetDialogFragment
import app.reminder.ui.CommitBottomSheetDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import timetable.TimetableScreens.composeNodes
import timetable.TimetableScreens.tapCompose
import timetable.TimetableScreens.waitFor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.realm.Subject
import java.time.LocalDateTime
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.EventRemindAt
import zalbevik.android.gradehelper.realm.EventStep
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.startMain
import app.navigation.NavigationIdentifier
import app.billing.AgendaSettingsState
import androidx.lifecycle.ViewModelProvider
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalTime

/** The homework, exam and reminder editors of CommitActivity create, refuse, edit and delete their events. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EventEditorsTest {
    private val app: MyApplication by lazy { startApp() }
    private val planner = Planner("p1", "School", null)

    /**
     * Seeds the planner, its selection, a term and two subjects; every test calls it before
     * opening an editor.
     */
    private fun stored() = runBlocking {
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        app.termRepository.insertTerms(listOf(Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))))
        // Fixed ids let the tests tell which subject was picked by reading subject?.id.
        listOf("s1" to "Maths", "s2" to "Art").forEach { (id, name) ->
            app.subjectRepository.insertSubject(Subject(id, planner, emptyList(), null, emptyMap(), name, 0xFF3366, null, null, LocalDateTime.now()))
        }
    }

    /**
     * The names are sorted, so comparisons do not depend on the repository's order.
     */
    private fun subjects() = runBlocking { app.subjectRepository.getSubjectsOfPlanner("p1") }.map { it.name }.sorted()

    /** The first-commit subject picker that the editor's subject button opened, once it lists the planner's subjects. */
    private fun openSubjectPicker(activity: CommitActivity, editor: Fragment): DialogFragment {
        activity.findViewById<View>(R.id.detail_header_image).performClick(); idle()
        val picker = sheet(editor, "SubjectPickerBottomSheetDialogFragment")
        // The exact class is checked, so another sheet under the same tag fails the test.
        assertEquals(SubjectPickerBottomSheetDialogFragment::class.java, picker.javaClass)
        // The Compose list fills asynchronously; containsAll lets it also hold texts other than
        // subject names.
        waitFor { listed(picker).containsAll(subjects()) }
        return picker
    }

    /**
     * A node may carry several Text values, hence flatMap; nodes without text contribute an empty
     * list.
     */
    private fun listed(picker: DialogFragment) =
        composeNodes(picker.requireView()).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun events() = runBlocking { app.eventRepository.getItemsForPlanner("p1") }

    private fun open(type: Int, vararg extras: Pair<String, Any?>): Pair<CommitActivity, Fragment> {
        val intent = Intent(app, CommitActivity::class.java).putExtras(bundleOf("entity_type" to type, *extras))
        val activity = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get()
        // idle() lets the activity attach its editor before the fragment lookups.
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.content_container)!!
        return activity to host.childFragmentManager.findFragmentById(R.id.editor_container)!!
    }

    private fun CommitActivity.save() { findViewById<View>(R.id.button).performClick(); idle() }

    /** A sheet the editor showed, by its tag, in the editor's or its host's fragment manager. */
    private fun sheet(editor: Fragment, tag: String) =
        (editor.childFragmentManager.findFragmentByTag(tag) ?: editor.parentFragmentManager.findFragmentByTag(tag)) as DialogFragment

    /** Deletes the event through the edit sheet's delete button and its confirmation. */
    private fun deleteThroughSheet(type: Int, id: String) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // entity_id makes the sheet open the existing event, whose delete button then asks for
        // confirmation.
        CommitBottomSheetDialog().apply { arguments = bundleOf("entity_type" to type, "entity_id" to id) }
            .show(activity.supportFragmentManager, "sheet")
        idle()
        (activity.supportFragmentManager.findFragmentByTag("sheet") as CommitBottomSheetDialog).dialog!!
            .findViewById<View>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // idle() lets the delete finish before events() is read.
        idle()
    }

    /** The texts of the agenda's rows (its list view), as the main screen shows them. */
    private fun agendaTexts(): List<String> {
        val main = startMain(NavigationIdentifier.AGENDA)
        idle()
        // The agenda settings ViewModel is shared with the activity, and switching its filter to
        // LIST view puts the rows into the RecyclerView read below.
        ViewModelProvider(main)[AgendaSettingsState::class.java].updateFilter(AgendaSettingsState.FilterState(viewMode = AgendaSettingsState.ViewMode.LIST))
        idle()
        val list = main.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Collects TextView texts depth first through view groups; Button extends TextView, so
        // button labels count too, and other views add nothing.
        fun texts(v: View): List<String> = (v as? android.widget.TextView)?.let { listOf(it.text.toString()) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
        // Only laid-out children are read, so the tall layout above sets how many rows are seen.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    @Test
    fun homeworkIsAddedEditedAndDeleted() {
        stored()
        val (activity, editor) = open(4)
        activity.findViewById<EditText>(R.id.detail_input).setText("Essay")
        // Tapping Maths selects it and closes the sheet; the != true check also passes once the
        // dialog is null.
        openSubjectPicker(activity, editor).let { tapCompose(it.requireView(), "Maths"); assertTrue(it.dialog?.isShowing != true) }
        activity.save()
        // The due date is required: nothing is saved without it.
        assertTrue(events().isEmpty())

        activity.findViewById<View>(R.id.detail_body).performClick(); idle()
        // The sheet's tomorrow button sets the due date to today plus one day, as the check below
        // expects.
        sheet(editor, "DatePickerBottomSheetDialog").dialog!!.findViewById<View>(R.id.buttonTomorrow).performClick(); idle()
        activity.save()
        val saved = events().single() as Homework
        // s1 is Maths, the subject tapped above.
        assertEquals(listOf("Essay", LocalDate.now().plusDays(1), "p1", "s1"), listOf(saved.title, saved.date, saved.planner?.id, saved.subject?.id))
        assertTrue("Essay" in agendaTexts())

        val (again, againEditor) = open(4, "entity_id" to saved.id)
        assertEquals("Essay", again.findViewById<EditText>(R.id.detail_input).text.toString())
        again.findViewById<EditText>(R.id.detail_input).setText("Long essay")
        again.save()
        assertEquals(listOf(saved.id to "Long essay"), events().map { it.id to it.title })

        // The picker's options delete a subject: Art goes from the store and from the list.
        val picker = openSubjectPicker(again, againEditor)
        // Takes the last node whose texts include Art, then runs the OnClick action of its single
        // clickable child directly.
        composeNodes(picker.requireView()).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Art" } == true }
            .children.single { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        // The options dialog's custom view holds the delete action, which is then confirmed in a
        // second dialog.
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById<View>(R.id.action_delete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The picker relists its subjects asynchronously after the deletion.
        waitFor { "Art" !in listed(picker) }
        assertEquals(listOf("Maths"), subjects())
        assertTrue("Art" !in listed(picker))

        deleteThroughSheet(4, saved.id)
        assertTrue(events().isEmpty())
    }

    @Test
    fun reminderIsAddedEditedAndDeleted() {
        stored()
        val (activity, editor) = open(6)
        activity.findViewById<View>(R.id.reminder_date_row).performClick(); idle()
        // A reminder's date comes from the same date sheet, set here to today.
        sheet(editor, "DatePickerBottomSheetDialog").dialog!!.findViewById<View>(R.id.buttonToday).performClick(); idle()
        activity.save()
        // The title is required.
        assertTrue(events().isEmpty())

        activity.findViewById<EditText>(R.id.reminder_title).setText("Bring the atlas")
        // Turning the time toggle on gives the reminder a time, checked below as non-null.
        activity.findViewById<View>(R.id.reminder_time_toggle).performClick(); idle()
        activity.save()
        val saved = events().single() as Reminder
        assertEquals(listOf("Bring the atlas", LocalDate.now(), "p1"), listOf(saved.title, saved.date, saved.planner?.id))
        assertTrue(saved.time != null)
        assertTrue("Bring the atlas" in agendaTexts())

        val (again, _) = open(6, "entity_id" to saved.id)
        assertEquals("Bring the atlas", again.findViewById<EditText>(R.id.reminder_title).text.toString())
        again.findViewById<EditText>(R.id.reminder_title).setText("Bring the map")
        again.save()
        assertEquals(listOf(saved.id to "Bring the map"), events().map { it.id to it.title })

        deleteThroughSheet(6, saved.id)
        assertTrue(events().isEmpty())
    }

    @Test
    fun examIsAddedEditedAndDeleted() {
        stored()
        val (activity, editor) = open(5)
        activity.save()
        assertTrue(events().isEmpty())
        // Art is s2, as the saved exam's subject id shows below.
        openSubjectPicker(activity, editor).let { tapCompose(it.requireView(), "Art") }

        activity.findViewById<EditText>(R.id.detail_input).setText("Chemistry")
        activity.findViewById<View>(R.id.detail_body).performClick(); idle()
        // Next week is today plus seven days.
        sheet(editor, "DatePickerBottomSheetDialog").dialog!!.findViewById<View>(R.id.buttonNextWeek).performClick(); idle()
        activity.findViewById<View>(R.id.detail_action_button).performClick(); idle()
        // The category sheet's Compose content is reached through its dialog window; Oral test
        // maps to Exam.Category.ORAL.
        tapCompose(sheet(editor, "CategoryPickerBottomSheetDialogFragment").dialog!!.window!!.decorView, "Oral test")
        activity.save()
        val saved = events().single() as Exam
        assertEquals(listOf("Chemistry", LocalDate.now().plusDays(7), Exam.Category.ORAL, "p1", "s2"),
            listOf(saved.title, saved.date, saved.category, saved.planner?.id, saved.subject?.id))
        assertTrue("Chemistry" in agendaTexts())

        val (again, _) = open(5, "entity_id" to saved.id)
        // The reopened editor shows the category's label on its action button.
        assertEquals("Oral test", again.findViewById<android.widget.Button>(R.id.detail_action_button).text.toString())
        again.findViewById<EditText>(R.id.detail_input).setText("Chemistry oral")
        again.save()
        assertEquals(listOf(saved.id to "Chemistry oral"), events().map { it.id to it.title })

        deleteThroughSheet(5, saved.id)
        assertTrue(events().isEmpty())
    }

    /** The subtask list's row at [position] (the last row adds one), laid out as the screen shows it. */
    private fun subtaskRow(activity: CommitActivity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.detail_list_two)
        // Laying out the list binds its rows; otherwise findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun homeworkEditorTicksAndRemovesSubtasksAndKeepsNoteAndReminderTime() {
        stored()
        val remindAt = EventRemindAt(LocalDate.of(2026, 12, 19), LocalTime.of(18, 0))
        runBlocking {
            // The homework is stored directly with id h1, a due date, one reminder time and two
            // open steps.
            app.eventRepository.insertItem(Homework("h1", planner, null, "Essay", LocalDate.of(2026, 12, 20), null, false, null, null,
                null, listOf(remindAt), listOf(EventStep("Outline", null), EventStep("Sources", null))))
        }
        val (activity, editor) = open(4, "entity_id" to "h1")
        subtaskRow(activity, 0).findViewById<View>(R.id.detail_header_image).performClick(); idle() // ticks "Outline"
        subtaskRow(activity, 1).findViewById<View>(R.id.actionButton).performClick(); idle() // removes "Sources"
        activity.findViewById<View>(R.id.detail_description).performClick(); idle()
        // The note sheet is confirmed through its fab.
        sheet(editor, "NoteBottomSheetDialogFragment").requireView().run {
            findViewById<EditText>(R.id.inputText).setText("Two pages")
            findViewById<View>(R.id.fab).performClick()
        }
        idle()
        activity.save()

        val saved = events().single() as Homework
        assertEquals("Two pages", saved.note)
        // Only Outline remains, and ticking it set completedOn.
        assertEquals(listOf("Outline" to true), saved.steps!!.map { it.title to (it.completedOn != null) })
        // The reminder time inserted above survives the edit unchanged.
        assertEquals(listOf(remindAt), saved.remindAtList)
    }

    @Test
    fun unpaidUserIsAskedToUpgradeForSubtasks() {
        stored()
        val (activity, editor) = open(4)
        // With no steps yet, position 0 is the row that adds a subtask.
        subtaskRow(activity, 0).performClick(); idle()
        assertTrue(editor.parentFragmentManager.findFragmentByTag("AddSubtaskSheet") == null)
        // While unpaid, the tap shows the billing dialog, not AddSubtaskSheet.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("BillingDialog") != null)
    }
}
