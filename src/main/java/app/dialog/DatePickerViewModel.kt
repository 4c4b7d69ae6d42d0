package app.dialog

import androidx.lifecycle.ViewModel

/**
 * DatePickerSheet's state (missing from the first commit; written from its calls): the preselected date and the
 * sheet's title text, kept across re-creation of the sheet.
 */
class DatePickerViewModel : ViewModel() {
    private var date: java.time.LocalDate? = null
    private var text: String? = null

    fun setDate(date: java.time.LocalDate?) { this.date = date }

    fun getDate(): java.time.LocalDate? = date

    fun setText(text: String) { this.text = text }

    fun getText(): String? = text
}
