/*
 * Sets up an event or lesson editor by filling the activity-scoped EventEditViewModel from the
 * fragment arguments and the stored preferences. It fills the selected date, start and end times
 * as minutes of the day, and period numbers. It then loads the lesson named by "entity_id" or
 * creates a new occurrence. This runs only on first creation, so a recreated fragment keeps the
 * values already held in the shared view model. Start must be set before end, because the default
 * end is computed from the start.
 */
package app.ui.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import app.databinding.FragmentHostAltBinding
import app.livedata.toMinuteOfDay
import preferences.AppPreferences
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeParseException

class EventEditFragment : Fragment() {

    companion object

    private var _binding: FragmentHostAltBinding? = null
    private val binding get() = _binding!!

    private val viewModel: EventEditViewModel by activityViewModels {
        SubjectLessonViewModelFactory(
            application = requireActivity().application,
            plannerRepository = (activity?.application as MyApplication).plannerRepository,
            timetableRepository = (activity?.application as MyApplication).timetableRepository,
            collaborativeTimetableRepository = (activity?.application as MyApplication).collaborativeRepository,
            lessonRepository = (activity?.application as MyApplication).lessonRepository,
            lessonOccurrenceRepository = (activity?.application as MyApplication).lessonOccurrenceRepository,
            subjectRepository = (activity?.application as MyApplication).subjectRepository,
            teacherRepository = (activity?.application as MyApplication).teacherRepository,
            holidayRepository = (activity?.application as MyApplication).holidayRepository
        )
    }

    private fun loadArguments() {
        val context = requireContext()
        val prefs = AppPreferences.getPreferences(context)

        arguments?.let { args ->
            val dateRaw = args.getString("selected_date_id")
            // The date is parsed as ISO text, such as "2024-03-05"; an unparseable value is
            // ignored and selectedDate keeps its previous value.
            if (dateRaw != null) {
                try {
                    val date = LocalDate.parse(dateRaw)
                    viewModel.selectedDate = date
                } catch (_: Exception) { }
            }
        }

        // Set default start time
        if (arguments != null && arguments!!.containsKey("start_time_in_minutes")) {
            // Bundle.getLong returns 0 if the value under this key is not a Long.
            viewModel.startMillis = arguments?.getLong("start_time_in_minutes")
        } else {
            // A missing or unparseable stored time falls back to
            // AppPreferences.defaultStartTime().
            val defaultStarStr = prefs.getString(
                "timetable_default_start_time", ""
            )
            val defaultStart = try {
                LocalTime.parse(defaultStarStr)
            } catch (_: DateTimeParseException) {
                AppPreferences.defaultStartTime()
            }
            // Stored as minutes since midnight, so 08:30 becomes 510.
            viewModel.startMillis = defaultStart.toMinuteOfDay().toLong()
        }
        // Set default end time
        if (arguments != null && arguments!!.containsKey("end_time_in_minutes")) {
            viewModel.endMillis = arguments?.getLong("end_time_in_minutes")
        } else {
            // The end defaults to start plus the stored duration in minutes, 60 if unset, so a
            // start of 510 gives an end of 570 (09:30).
            val defaultDuration = prefs.getInt("timetable_default_duration", 60)
            viewModel.startMillis?.let {
                viewModel.endMillis = it + defaultDuration
            }
        }
        // Set default start and end period
        if (arguments != null && arguments!!.containsKey("start_time_in_periods")) {
            // Period values are copied only when the caller passed them; otherwise the view model
            // keeps its own values.
            viewModel.startHour = arguments?.getInt("start_time_in_periods")
        }
        if (arguments != null && arguments!!.containsKey("end_time_in_periods")) {
            // The end period argument is stored in occurrenceNumber.
            viewModel.occurrenceNumber = arguments?.getInt("end_time_in_periods")
        }

        // Continue initializing ViewModel
        val id = arguments?.getString("entity_id")
        // A missing id starts a new lesson; an id loads that lesson (loadLesson's job is never null).
        if (id == null || viewModel.loadLesson(id) == null) {
            // Starts a blank occurrence when there is no id to load.
            viewModel.createOccurrence()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on first creation; reloading on recreation would
        // overwrite edits already held in the shared view model.
        if (savedInstanceState == null) {
            loadArguments()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHostAltBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
