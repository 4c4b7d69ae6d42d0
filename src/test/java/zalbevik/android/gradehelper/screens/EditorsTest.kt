/*
 * Chooses the editor by an integer in the entity_type extra: 1 for attendance, 9 for holidays, 2
 * for subjects and 7 for teachers; an entity_id extra reopens a stored record. stored() must run
 * before an editor opens, since new records take the selected planner p1 and the tests read it
 * back. open() and save() idle the main looper so each check sees finished work, and edits are
 * checked by id, proving the record was updated in place. The grade detail sheet, the colour
 * picker with its custom page and premium lock, and the bottom-sheet editor are driven the same
 * way.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.content.Intent
import android.os.Looper
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import android.widget.TextView
import android.widget.LinearLayout
import android.widget.GridLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.billing.AttendanceViewModel
import app.data.Grade
import app.dialog.GradeDetailFragment
import app.reminder.ui.CommitBottomSheetDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.shadows.ShadowDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.slider.Slider
import zalbevik.android.gradehelper.realm.Subject
import java.time.LocalDateTime
import app.data.Attendance.AttendanceStatus
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.tap
import app.navigation.NavigationIdentifier
import zalbevik.android.gradehelper.utilities.MyApplication

/** Each editor of CommitActivity creates its record on the save button, refuses an empty required field, and edits it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EditorsTest {
    private val app: MyApplication by lazy { startApp() }
    private val planner = Planner("p1", "School", null)


    /**
     * Seeds the planner, marks it selected and adds one term; the tests read the planner of new
     * records back as p1.
     */
    private fun stored() = runBlocking {
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        app.termRepository.insertTerms(listOf(Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))))
    }

    /** CommitActivity for [type] with the extras the editors read; returns the activity and its editor fragment. */
    private fun open(type: Int, vararg extras: Pair<String, Any?>): Pair<CommitActivity, Fragment> {
        // bundleOf spreads the extra pairs after entity_type; passing entity_id opens that record
        // for editing.
        val intent = Intent(app, CommitActivity::class.java).putExtras(bundleOf("entity_type" to type, *extras))
        val activity = Robolectric.buildActivity(CommitActivity::class.java, intent).setup().get()
        idle()
        // The editor is a child fragment of the fragment in content_container, not a fragment in
        // the activity's own manager; the non-null assertions fail at once if either is missing.
        val host = activity.supportFragmentManager.findFragmentById(R.id.content_container)!!
        return activity to host.childFragmentManager.findFragmentById(R.id.editor_container)!!
    }

    /** Opens the subject editor's colour picker and returns its grid of swatches. */
    private fun swatches(activity: CommitActivity): GridLayout {
        activity.findViewById<View>(R.id.subject_color_row).performClick()
        idle()
        return swatchRow(activity)
    }

    /**
     * The picker is added to the activity's manager under this tag; requireView throws if its view
     * has not been created yet, which is why callers idle first.
     */
    private fun picker(activity: CommitActivity) = activity.supportFragmentManager.findFragmentByTag("NumberPickerDialog")!!.requireView()

    /**
     * The swatch grid is child 0 of the row that also holds the packs button, which sits at index
     * 1.
     */
    private fun swatchRow(activity: CommitActivity) =
        (picker(activity).findViewById<View>(R.id.color_picker_packs_button).parent as LinearLayout).getChildAt(0) as GridLayout

    /**
     * Clicks the save button, then idles so the save has completed before a test reads the
     * repository.
     */
    private fun CommitActivity.save() { findViewById<View>(R.id.button).performClick(); idle() }

    @Test
    fun attendanceIsRecordedAndEdited() {
        stored()
        val (activity, editor) = open(1)
        activity.save()
        assertTrue(runBlocking { app.attendanceRepository.getAllAttendance() }.isEmpty())

        // The same owner and class return the editor's own ViewModel instance, so the values set
        // here are what the editor saves.
        val model = ViewModelProvider(editor)[AttendanceViewModel::class.java]
        model.setCategory(AttendanceStatus.TARDY)
        model.setDate(LocalDate.of(2026, 10, 5))
        model.setTime(LocalTime.of(8, 10))
        activity.findViewById<EditText>(R.id.attendance_note_input).setText("Bus")
        activity.save()
        val saved = runBlocking { app.attendanceRepository.getAllAttendance() }.single()
        // Category, remarks and planner id are compared as one list so a failure shows all three.
        assertEquals(listOf(AttendanceStatus.TARDY, "Bus", "p1"), listOf(saved.category, saved.remarks, saved.planner?.id))

        // Its row in the attendance list opens it in the editor, filled
        val main = startMain(NavigationIdentifier.ATTENDANCE).also { idle() }
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        // Position 0 is the month header; position 1 is the saved record.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Robolectric only records the started Intent, so the test builds the editor activity from
        // it.
        val again = Robolectric.buildActivity(CommitActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        fun text(id: Int) = again.findViewById<TextView>(id).text.toString()
        assertEquals(again.getString(R.string.attendance_tardy), text(R.id.attendance_category_text))
        // The match depends on an English date format; the shown text is the failure message.
        assertTrue(text(R.id.attendance_date_text), text(R.id.attendance_date_text).contains("October 5, 2026"))
        assertEquals("Bus", text(R.id.attendance_note_input))
        again.findViewById<EditText>(R.id.attendance_note_input).setText("Train")
        again.save()
        // There is still one record under the same id: the edit updated it rather than adding
        // another.
        assertEquals(listOf(saved.id to "Train"), runBlocking { app.attendanceRepository.getAllAttendance() }.map { it.id to it.remarks })
    }

    @Test
    fun holidayIsAddedAndEdited() {
        stored()
        val (activity, _) = open(9)
        activity.save()
        assertTrue(runBlocking { app.holidayRepository.getHolidays() }.isEmpty())

        activity.findViewById<EditText>(R.id.et_name).setText("Winter break")
        activity.save()
        val saved = runBlocking { app.holidayRepository.getHolidays() }.single()
        assertEquals(listOf("Winter break", "p1"), listOf(saved.name, saved.planner?.id))
        // With no dates chosen, the saved holiday still ends 7 days after it starts.
        assertEquals(7L, saved.endDate.toEpochDay() - saved.startDate.toEpochDay())

        val (again, _) = open(9, "entity_id" to saved.id)
        assertEquals("Winter break", again.findViewById<EditText>(R.id.et_name).text.toString())
        again.findViewById<EditText>(R.id.et_name).setText("Spring break")
        again.save()
        assertEquals(listOf(saved.id to "Spring break"), runBlocking { app.holidayRepository.getHolidays() }.map { it.id to it.name })
    }

    @Test
    fun gradeDetailShowsAndDeletesAGrade() {
        stored()
        // The term is read back from the repository so the subject and the grade refer to the
        // stored term.
        val term = runBlocking { app.termRepository.getAllTerms() }.single()
        val maths = Subject("s1", planner, listOf(term), null, emptyMap(), "Maths", 0xFF3366, null, null, LocalDateTime.of(2026, 9, 2, 10, 0))
        val grade = Grade("g1", planner, maths, term, 80.0, 50.0, Grade.GradeKind.ORAL, "quiz", LocalDate.of(2026, 10, 1), null)
        runBlocking { app.subjectRepository.insertSubject(maths); app.gradeRepository.insertGrade(grade) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The grade is handed to the sheet before show(); show commits the fragment
        // asynchronously, so the lookup below follows idle().
        GradeDetailFragment().also { it.saveGrade(grade) }.show(activity.supportFragmentManager, "detail")
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("detail") as GradeDetailFragment
        assertEquals("Maths", sheet.requireView().findViewById<TextView>(R.id.grade_detail_subject).text.toString())

        sheet.requireView().findViewById<View>(R.id.grade_detail_delete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertTrue(runBlocking { app.gradeRepository.getAllGrades() }.isEmpty())
    }

    @Test
    fun subjectIsAddedAndEdited() {
        stored()
        val (activity, _) = open(2)
        activity.save()
        assertTrue(runBlocking { app.subjectRepository.getAllSubjects() }.isEmpty())

        activity.findViewById<EditText>(R.id.subject_name_input).setText("Biology")
        activity.findViewById<EditText>(R.id.subject_code_input).setText("B12")
        swatches(activity).getChildAt(1).performClick() // the classic pack's second colour
        idle()
        activity.save()
        val saved = runBlocking { app.subjectRepository.getAllSubjects() }.single()
        assertEquals(listOf("Biology", "B12", "p1"), listOf(saved.name, saved.room, saved.planner?.id))
        assertEquals(ContextCompat.getColor(app, R.color.classic_2), saved.color)

        val (again, _) = open(2, "entity_id" to saved.id)
        assertEquals("Biology", again.findViewById<EditText>(R.id.subject_name_input).text.toString())
        again.findViewById<EditText>(R.id.subject_name_input).setText("Chemistry")
        // The custom page starts from the subject's colour, reads typed hex and follows the red slider.
        swatches(again)
        picker(again).findViewById<View>(R.id.color_picker_custom_button).performClick()
        idle()
        val hex = picker(again).findViewById<EditText>(R.id.color_custom_hex)
        // The hex field shows the low 24 bits as six upper-case digits: a colour of 0xFF3366CC
        // would read 3366CC.
        assertEquals(String.format("%06X", saved.color and 0xFFFFFF), hex.text.toString())
        val preview = picker(again).findViewById<MaterialCardView>(R.id.color_custom_preview)
        // Four digits are not a full colour, and the preview falls back to dark grey.
        hex.setText("FF00")
        assertEquals(Color.DKGRAY, preview.cardBackgroundColor.defaultColor)
        hex.setText("3366CC")
        assertEquals(0xFF3366CC.toInt(), preview.cardBackgroundColor.defaultColor)
        val sliders = listOf(R.id.color_custom_red, R.id.color_custom_green, R.id.color_custom_blue).map { picker(again).findViewById<Slider>(it) }
        // The sliders follow the typed hex: 0x33 is 51, 0x66 is 102 and 0xCC is 204.
        assertEquals(listOf(51f, 102f, 204f), sliders.map { it.value })
        sliders[0].run {
            // The red slider is measured exactly 1000 px wide and laid out, so a tap at x = 999
            // lands at its right end. Red goes to 255 (0xFF), and with green and blue unchanged
            // the hex becomes FF66CC.
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0); layout(0, 0, 1000, measuredHeight)
            tap(this, 999f, height / 2f)
        }
        idle() // the editor takes the colour through postValue, applied on the main looper
        assertEquals("FF66CC", hex.text.toString())
        again.save()
        // The stored colour carries a full alpha byte over FF66CC.
        assertEquals(listOf(Triple(saved.id, "Chemistry", 0xFFFF66CC.toInt())), runBlocking { app.subjectRepository.getAllSubjects() }.map { Triple(it.id, it.name, it.color) })
    }

    @Test
    fun premiumColourPackStaysLockedWhileUnpaid() {
        stored()
        val (activity, _) = open(2)
        // The packs button is the grid's sibling at index 1 in the same row.
        val packsButton = swatches(activity).let { (it.parent as LinearLayout).getChildAt(1) }
        packsButton.performClick()
        idle()
        val list = picker(activity).findViewById<RecyclerView>(R.id.color_packs_list)
        // A layout 4000 px tall binds every card, including the one at position 2.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Unpaid, the four premium packs come last as locked cards; unlocking the first one shows its colours.
        assertEquals(6, list.adapter!!.itemCount)
        // With six cards and the four premium ones last, the two free packs sit at positions 0 and
        // 1, so position 2 is the first premium pack.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.pack_card_button).performClick()
        idle()
        swatchRow(activity).getChildAt(0).performClick()
        idle()

        // Picking a locked swatch shows the billing dialog instead.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("BillingDialog") != null)
        activity.findViewById<EditText>(R.id.subject_name_input).setText("Art")
        activity.save()
        // The stored colour is colorRedSubject, not one from the locked pack.
        assertEquals(ContextCompat.getColor(app, R.color.colorRedSubject), runBlocking { app.subjectRepository.getAllSubjects() }.single().color)
    }

    @Test
    fun teacherIsAddedAndEdited() {
        stored()
        val (activity, _) = open(7)
        // The teacher fields sit in the rows of a RecyclerView, so the list is laid out before
        // each lookup to bind them; findViewById then searches the bound rows.
        fun input(a: CommitActivity, id: Int): EditText {
            val list = a.findViewById<RecyclerView>(R.id.teacher_field_list)
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            return list.findViewById(id)
        }
        activity.save()
        assertTrue(runBlocking { app.teacherRepository.getAllTeachers() }.isEmpty())

        input(activity, R.id.teacher_name_input).setText("Miller")
        input(activity, R.id.teacher_first_name_input).setText("Ann")
        activity.save()
        val saved = runBlocking { app.teacherRepository.getAllTeachers() }.single()
        // teacher_name_input fills the last name and teacher_first_name_input the first.
        assertEquals(listOf("Ann", "Miller", "p1"), listOf(saved.firstName, saved.lastName, saved.planner?.id))

        val (again, _) = open(7, "entity_id" to saved.id)
        assertEquals("Miller", input(again, R.id.teacher_name_input).text.toString())
        input(again, R.id.teacher_name_input).setText("Smith")
        again.save()
        // fullName joins the first and last names with a space.
        assertEquals(listOf(saved.id to "Ann Smith"), runBlocking { app.teacherRepository.getAllTeachers() }.map { it.id to it.fullName })
    }

    @Test
    fun holidayIsAddedThroughTheEditorSheet() {
        stored()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // No entity_id is passed, so the sheet creates a record.
        CommitBottomSheetDialog().apply { arguments = bundleOf("entity_type" to 9) }.show(activity.supportFragmentManager, "sheet")
        idle()
        // The sheet's views are looked up in the decor view of its dialog window.
        val root = (activity.supportFragmentManager.findFragmentByTag("sheet") as CommitBottomSheetDialog).dialog!!.window!!.decorView
        root.findViewById<EditText>(R.id.et_name).setText("Half term")
        // The sheet saves through commitButton, not the activity's R.id.button.
        root.findViewById<View>(R.id.commitButton).performClick()
        idle()
        assertEquals(listOf("Half term" to "p1"), runBlocking { app.holidayRepository.getHolidays() }.map { it.name to it.planner?.id })
    }
}
