package app.dialog

import androidx.lifecycle.ViewModel
import java.time.LocalDate

/**
 * The date sheet's state (missing from the first commit; written from its caller, DatePickerSheet): the date the
 * "pick a date" calendar opens on and the sheet's title, both set by the sheet's opener before it binds its views.
 */
class DatePickerViewModel : ViewModel() {
    private var date: LocalDate? = null
    private var text: String? = null

    fun setDate(date: LocalDate) { this.date = date }

    fun getDate(): LocalDate? = date

    fun setText(text: String) { this.text = text }

    fun getText(): String? = text
}
