/*
 * Builds a dialog that edits a Term's name and start and end dates, and passes the result to a
 * callback only after validation. create builds a working Term from the given item and fills the
 * custom view from it. It then wires the two date rows to showCompleteDateTimePicker and
 * showEndDatePicker, which write the picked day straight into that working Term and refresh the
 * row's text. The save button checks that both dates are set and that isValid holds. On failure it
 * shows a toast for the first problem and keeps the dialog open; on success it applies the typed
 * name, calls the callback and dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import com.afollestad.materialdialogs.MaterialDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import view.extensions.DateUtils

object TermEditorDialog {

    private fun showMessage(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens a date picker preselected to the term's start date, or to today when none is set.
     * Confirming stores the picked day in term.start_on, shows it in the start row and hides the
     * start warning.
     */
    private fun showCompleteDateTimePicker(
            term: Term,
            fragmentManager: FragmentManager,
            startDateTextView: TextView,
            dateTimeFormatter: DateTimeFormatter,
            startDateWarning: ImageView,
            startDateBox: View
    ) {
        val localDate = LocalDate.now()

        val startDate = term.start_on ?: localDate

        // MaterialDatePicker selections are UTC milliseconds, so the date goes in through
        // DateUtils.toMillis and is read back through DateUtils.utcCalendar.
        val picker =
                MaterialDatePicker.Builder.datePicker()
                        .setSelection(DateUtils.toMillis(startDate))
                        .build()

        picker.addOnPositiveButtonClickListener { selection ->
            val start = DateUtils.utcCalendar()

            start.timeInMillis = selection

            val startValue = DateUtils.toLocalDate(start)

            term.start_on = startValue

            startDateTextView.text = dateTimeFormatter.format(term.start_on)

            startDateWarning.visibility = View.GONE
        }

        // The tag differs from the end picker's, so the two are registered separately in the
        // fragment manager.
        picker.show(fragmentManager, "dpd_start")
    }

    /**
     * Follows the same flow as the start picker, but reads and writes term.end_on and the end row.
     */
    private fun showEndDatePicker(
            term: Term,
            fragmentManager: FragmentManager,
            endDateTextView: TextView,
            dateTimeFormatter: DateTimeFormatter,
            endDateWarning: ImageView,
            endDateBox: View
    ) {
        val localDate = LocalDate.now()

        val endDate = term.end_on ?: localDate

        val picker =
                MaterialDatePicker.Builder.datePicker()
                        .setSelection(DateUtils.toMillis(endDate))
                        .build()

        picker.addOnPositiveButtonClickListener { selection ->
            val calendar = DateUtils.utcCalendar()

            calendar.timeInMillis = selection

            val value = DateUtils.toLocalDate(calendar)

            term.end_on = value

            endDateTextView.text = dateTimeFormatter.format(term.end_on)

            endDateWarning.visibility = View.GONE
        }

        picker.show(fragmentManager, "dpd_end")
    }

    fun create(
            context: Context,
            fm: FragmentManager,
            item: Term,
            callback: (Term) -> Unit
    ): MaterialDialog {
        val locale = MyApplication.getLocale(context)

        val dateTimeFormatter =
                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)

        // All edits go to this Term built from item, and only this object ever reaches the
        // callback.
        val term = Term(item)

        val dialog = MaterialDialog(context)

        dialog.customView(R.layout.custom_view_dialog_term, scrollable = true)

        // The positive button dismisses the dialog itself once the input is valid
        dialog.noAutoDismiss()

        dialog.title(R.string.term_title)

        // Cancel closes the dialog without calling the callback, so picked dates and the typed
        // name are not reported.
        dialog.negativeButton(R.string.alert_cancel) { it.dismiss() }

        dialog.positiveButton(R.string.alert_save) {
            val startDateWarning = it.findViewById<ImageView>(R.id.dialog_term_warning_start_date)

            val endDateWarning = it.findViewById<ImageView>(R.id.dialog_term_warning_end_date)

            // The name is read at save time but is written to the term only after validation
            // passes.
            val name = it.findViewById<EditText>(R.id.dialog_term_name).text.toString()

            // Every problem is collected, but only the first is shown. With both dates unset, the
            // list starts with two alert_invalidField entries, so the toast shows that message.
            val warnings = ArrayList<Int>()

            if (term.start_on == null) {
                warnings.add(R.string.alert_invalidField)

                startDateWarning.visibility = View.VISIBLE
            }

            if (term.end_on == null) {
                warnings.add(R.string.alert_invalidField)

                endDateWarning.visibility = View.VISIBLE
            }

            // When isValid fails, both warning icons are shown, because the check covers the pair
            // of dates rather than either one.
            if (!term.isValid()) {
                warnings.add(R.string.alert_invalidDateInterval)

                startDateWarning.visibility = View.VISIBLE
                endDateWarning.visibility = View.VISIBLE
            }

            if (warnings.size > 0) {
                showMessage(context, warnings[0])

                // Returning here keeps the dialog open, since noAutoDismiss stops the button from
                // closing it.
                return@positiveButton
            }

            term.name = name

            // The callback runs before dismiss, with the name already applied.
            callback(term)

            it.dismiss()
        }

        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)

        val customView = dialog.getCustomView()

        val name = customView.findViewById<EditText>(R.id.dialog_term_name)

        val startDateTextView = customView.findViewById<TextView>(R.id.dialog_term_start_date)

        val endDateTextView = customView.findViewById<TextView>(R.id.dialog_term_end_date)

        val startDateWarning = customView.findViewById<ImageView>(R.id.dialog_term_warning_start_date)

        val endDateWarning = customView.findViewById<ImageView>(R.id.dialog_term_warning_end_date)

        // Rows for unset dates show this text instead of a formatted date.
        val notSet = context.getString(R.string.term_notSet)

        name.setText(term.name)

        val start = term.start_on

        val startText = if (start == null) notSet else dateTimeFormatter.format(start)

        startDateTextView.text = startText

        val end = term.end_on

        val endText = if (end == null) notSet else dateTimeFormatter.format(end)

        endDateTextView.text = endText

        // Warning icons start hidden each time the dialog is built. Save shows them, and
        // confirming a picker hides that row's icon again.
        startDateWarning.visibility = View.GONE

        endDateWarning.visibility = View.GONE

        // Tapping anywhere on a date row opens that row's picker against the same term that the
        // save button validates.
        customView.findViewById<View>(R.id.dialog_term_start_date_wrapper).setOnClickListener {
            showCompleteDateTimePicker(
                    term,
                    fm,
                    startDateTextView,
                    dateTimeFormatter,
                    startDateWarning,
                    it
            )
        }

        customView.findViewById<View>(R.id.dialog_term_end_date_wrapper).setOnClickListener {
            showEndDatePicker(
                    term,
                    fm,
                    endDateTextView,
                    dateTimeFormatter,
                    endDateWarning,
                    it
            )
        }

        return dialog
    }
}
