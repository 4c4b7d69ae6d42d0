/*
 * Shows the details of one planner event, chosen by the "event_id" argument, through a view model
 * scoped to the host activity. onCreate builds the picture adapter and selects the event, and
 * onCreateView inflates the binding, sets the background by window size, wires the picture strip
 * and starts observing. The selected event drives the text rows, while a metadata flow feeds the
 * horizontal picture list, whose item count shows or hides its section. Scroll positions go back
 * to the host as fragment results, and tapping a picture opens it through ImageFileStore.
 */
package zalbevik.android.gradehelper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.elevation.SurfaceColors
import databinding.FragmentEventBinding
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.metadata.MetadataAdapter
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import app.livedata.ThemeUtils
import app.billing.EventViewModelFactory2
import app.billing.PlannerEventsViewModel
import windowsize.WindowSizeClass

class EventFragment : Fragment(), MetadataAdapter.MetadataListener {

    /**
     * Set only between onCreateView and onDestroyView, where it is reset so the fragment does not
     * hold the destroyed view; each binding!! below relies on running inside that window.
     */
    private var binding: FragmentEventBinding? = null
    /**
     * The delegate is lazy, so the factory is built on first access; it needs the application to
     * be MyApplication, otherwise the cast throws.
     */
    private val viewModel by activityViewModels<PlannerEventsViewModel> {
        EventViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository
        )
    }
    /**
     * Created in onCreate, which runs before onCreateView hands it to the RecyclerView in
     * setupPictures.
     */
    private lateinit var pictureAdapter: MetadataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as listener routes item taps to onItemClicked.
        pictureAdapter = MetadataAdapter(
            requireContext(),
            showAddItems = false,
            listener = this,
        )

        // Without arguments or an "event_id" string, no selection call is made here.
        arguments?.let { args ->
            args.getString("event_id")?.let { eventId ->
                viewModel.selectEvent(eventId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEventBinding.inflate(inflater, container, false)

        // Only large windows (expanded width, at least medium height) keep the default background
        val windowSize = activity?.let { WindowSizeClass.compute(it) }
        val width = windowSize?.first
        val height = windowSize?.second
        // Example: an expanded width with a compact height still counts as compact and gets the
        // surface colour; when there is no activity, the layout is also treated as compact.
        val isCompact = if (width != null && height != null) {
            width < WindowSizeClass.EXPANDED || height < WindowSizeClass.MEDIUM
        } else {
            true
        }
        if (isCompact) {
            val backgroundColor = SurfaceColors.SURFACE_0.getColor(requireContext())
            binding!!.scrollView.setBackgroundColor(backgroundColor)
        }

        setupPictures()
        observeEvent()

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun setupPictures() {
        // A count of zero hides the whole pictures section rather than leaving an empty strip.
        pictureAdapter.setCountListener { count ->
            binding!!.layoutPictures.visibility = if (count > 0) View.VISIBLE else View.GONE
        }

        binding!!.recyclerViewPictures.setHasFixedSize(true)
        binding!!.recyclerViewPictures.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding!!.recyclerViewPictures.adapter = this@EventFragment.pictureAdapter

        // Reports the scroll position to the host activity as a fragment result
        binding!!.scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val result = bundleOf("y" to scrollY)
            // The host must listen on "scroll_y_key"; a new result is posted on every scroll
            // change, and an unread one is replaced by the next.
            activity?.supportFragmentManager?.setFragmentResult("scroll_y_key", result)
        }
    }

    private fun observeEvent() {
        // Only homework and exams carry a subject, so reminders and other events pass null and the
        // subject row is hidden.
        viewModel.selectedEvent.observe(viewLifecycleOwner) { event ->
            val subject = when (event) {
                is Homework -> event.subject
                is Exam -> event.subject
                else -> null
            }
            bindEventDetails(event, subject)
        }

        // Collection runs only while the fragment's view is at least STARTED and restarts on each
        // return to that state, so the adapter gets the latest list again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.metadataFlow.collect { pictureAdapter.submitMetadata(it) }
            }
        }
    }

    private fun bindEventDetails(
        data: RealmEvent?,
        subject: Subject?,
    ) {
        val defaultColor = ThemeUtils.resolveThemeAttribute(
            requireContext(),
            android.R.attr.colorAccent
        )

        // Everything starts empty, so a null or unmatched event clears the texts and hides the
        // optional rows.
        var title: String? = null
        var subjectTitle: String? = null
        var eventColor: Int? = null
        var note: String? = null
        var date: LocalDate? = null
        var time: LocalDateTime? = null
        var type: String? = null
        var archived = false

        if (data is Homework) {
            title = data.title
            subjectTitle = subject?.name
            eventColor = subject?.color
            note = data.note
            date = data.date
            // The completion time fills the time slot, so a completed homework shows a date-time
            // with the clock icon and time label.
            time = data.completedOn
            archived = data.isArchived
            type = getString(R.string.homework_label)
        } else if (data is Exam) {
            title = data.title
            subjectTitle = subject?.name
            eventColor = subject?.color
            note = data.note
            date = data.date
            // An exam without a category gets no type, which hides the type row.
            type = data.category?.let { getString(it.label) }
            archived = data.isArchived
        } else if (data is Reminder) {
            title = data.title
            eventColor = data.color
            note = data.note
            date = data.date
            // The reminder's time is joined to its own date; without a time, only the date is
            // shown.
            time = data.time?.let { data.date.atTime(it) }
            archived = data.isArchived
            type = getString(R.string.reminder_label)
        }

        val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
            .withLocale(MyApplication.getLocale(requireContext()))
        val timeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT)
            .withLocale(MyApplication.getLocale(requireContext()))
        binding!!.textTitle.text = title ?: ""
        binding!!.textNote.text = note ?: ""
        binding!!.textType.text = type ?: ""
        // A time wins over a date, for example a reminder with a time shows the long date plus a
        // short time, and with neither the field is blank.
        binding!!.textDate.text = time?.let { timeFormatter.format(it) }
            ?: date?.let { formatter.format(it) } ?: ""
        // Blank names count as missing, so a subject with an empty name also hides the row.
        if (subjectTitle.isNullOrBlank()) {
            binding!!.textSubject.text = ""
            binding!!.textSubject.visibility = View.GONE
        } else {
            binding!!.textSubject.text = subjectTitle
            binding!!.textSubject.visibility = View.VISIBLE
        }

        if (time != null) {
            binding!!.textDateLabel.setText(R.string.reminder_time_label)
            binding!!.imageDateIcon.setImageResource(R.drawable.ic_access_time_24dp)
        } else {
            binding!!.textDateLabel.setText(R.string.event_date_label)
            binding!!.imageDateIcon.setImageResource(R.drawable.ic_calendar_24dp)
        }
        // The theme accent is used when the subject or reminder gives no colour.
        binding!!.imageColor.setColorFilter(eventColor ?: defaultColor)

        binding!!.layoutNote.visibility = if (note.isNullOrBlank()) View.GONE else View.VISIBLE
        binding!!.layoutType.visibility = if (type.isNullOrBlank()) View.GONE else View.VISIBLE
        // The archived row shows only for events flagged as archived.
        binding!!.layoutArchived.visibility = if (archived) View.VISIBLE else View.GONE
    }

    override fun onItemClicked(field: EventField) {
        // The context and the tapped field go straight to ImageFileStore, which does the opening.
        ImageFileStore.openImage(requireContext(), field)
    }

    companion object
}
