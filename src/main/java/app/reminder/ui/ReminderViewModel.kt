package app.reminder.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Written from its one caller: ReminderSettingsFragment declares an activity-scoped
 * `reminderViewModel` of this class (made by the default factory, so its constructor takes only the
 * application) and reads no member of it. app.billing.ReminderViewModel is another class, the
 * reminder editor's, which the default factory cannot make.
 */
class ReminderViewModel(application: Application) : AndroidViewModel(application)
