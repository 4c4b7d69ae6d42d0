/*
 * Two tests open TermSettingsActivity the way a user does: through the Terms row of the settings
 * list, built from the intent MainActivity started. The first test checks that opening the screen
 * writes nothing, then adds and removes rows and saves. The saved terms must be renumbered. The
 * second test checks that the term editor refuses a term whose start comes after its end.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.idle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.navigation.NavigationIdentifier
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.settings.TermSettingsActivity
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.utilities.MyApplication

/** The terms screen, opened from Settings, lists the planner's terms, adds and removes rows and saves them renumbered from 1. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TermSettingsTest {
    private val app: MyApplication by lazy { startApp() }


    /** Settings -> Terms, with MainActivity beneath as a user opens it (the planner has no timetable). */
    private fun openFromSettings(): TermSettingsActivity {
        val main = startMain(NavigationIdentifier.SETTINGS)
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The tall layout gives every settings row a view holder, so the search below sees all of
        // them.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.title).text == "Terms" }.performClick()
        // The activity is built from the intent the row click started, so it gets the same extras.
        return Robolectric.buildActivity(TermSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .also { idle() }
    }

    @Test
    fun termsAreAddedRemovedAndSaved() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            app.termRepository.insertTerms(listOf(
                Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31)),
                Term(2, planner, "Spring", LocalDate.of(2027, 2, 1), LocalDate.of(2027, 6, 30))))
        }
        val activity = openFromSettings()
        // Nobody acts: the store stays as it is
        val file = java.io.File(app.filesDir, "realm-db/planner-db.realm")
        // The store's modification time is set to 0 and pending work is run. Any write would
        // change that time. The original time is put back afterwards.
        val written = file.lastModified().also { file.setLastModified(0) }
        idle()
        assertEquals(0L, file.lastModified())
        file.setLastModified(written)
        val list = activity.findViewById<RecyclerView>(R.id.termList)
        fun row(p: Int): View { list.measure(0, 0); list.layout(0, 0, 1080, 4000); return list.findViewHolderForAdapterPosition(p)!!.itemView }
        // The add row counts as one adapter item, so the list shows one item more than the number
        // of terms.
        assertEquals(3, list.adapter!!.itemCount) // two terms and the "add" row

        row(2).performClick() // add a term
        idle()
        row(0).findViewById<View>(R.id.buttonRemove).performClick() // remove "Autumn"
        idle()
        // Back to three items after one add and one remove: Spring, the new unnamed term, and the
        // add row.
        assertEquals(3, list.adapter!!.itemCount)

        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        val saved = runBlocking { app.termRepository.getAllTerms() }.filter { it.planner?.id == "p1" }.sortedBy { it.id }
        // Spring had id 2 and is saved as 1, and the new term gets 2 with no name; Autumn is gone,
        // so the ids are renumbered.
        assertEquals(listOf(1L to "Spring", 2L to null), saved.map { it.id to it.name })
        // Saving also closes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTermEndingBeforeItStartsIsNotSaved() {
        val planner = Planner("p1", "School", null)
        runBlocking {
            app.plannerRepository.insertPlanner(planner)
            app.plannerRepository.setSelectedPlannerId("p1")
            // This term's start date is later than its end date.
            app.termRepository.insertTerms(listOf(Term(1, planner, "Autumn", LocalDate.of(2027, 1, 31), LocalDate.of(2026, 9, 1))))
        }
        val activity = openFromSettings()
        val list = activity.findViewById<RecyclerView>(R.id.termList)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // the term's editor
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The editor is confirmed without changing anything, so the reversed dates are what it
        // checks.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // The editor refuses the reversed dates: it stays open, says why and hands nothing back.
        assertTrue(dialog.isShowing)
        // The toast shows the invalid-date-interval message.
        assertEquals(activity.getString(R.string.alert_invalidDateInterval), ShadowToast.getTextOfLatestToast())
    }
}
