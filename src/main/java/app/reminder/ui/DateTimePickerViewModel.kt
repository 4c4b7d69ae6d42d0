package app.reminder.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow

class DateTimePickerViewModel(application: Application) : AndroidViewModel(application) {

    val date = MutableStateFlow<LocalDate>(LocalDate.now())
    val time = MutableStateFlow<LocalTime>(LocalTime.now().plusHours(1).withMinute(0))
}
