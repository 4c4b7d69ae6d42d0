/*
 * Shows one lesson in a bottom sheet: its title, subject colour, room, teachers, note and a list
 * of its occurrences, with buttons to save a note or delete. The timetable and product-status view
 * models are shared with the host activity, and the lesson view model belongs to this sheet alone.
 * The timetable view model's selected planner and timetable are copied into the lesson view model,
 * whose live state then fills the views and the occurrence adapter. selectLesson hands in the
 * lesson. onCreate must run before onCreateView, because the adapter and locale it sets up are
 * used when the views are built.
 */
package zalbevik.android.gradehelper.presentation.timetable.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.realm.Timetable.TimetableType
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.LessonBottomSheetBinding
import databinding.LessonOccurrenceItemBinding
import app.billing.LessonViewModel2
import app.billing.LessonViewModelFactory
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.dialog.SheetDialog
import app.timetable.actions.TimetableHost
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import view.extensions.StringUtils
import alert.ConfirmDialogs
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class LessonBottomSheetDialogFragment : SheetDialog(), TimetableHost {
    /**
     * Scoped to the activity, so the sheet reads the same selection the timetable screen holds.
     * The factory lambda runs only when the model is first created, and the cast requires the
     * application to be a MyApplication.
     */
    override val timetableViewModel: TimetableViewModel by activityViewModels {
        val app = requireActivity().application
        val prov = (activity?.application as MyApplication)
        ScheduleViewModelFactory2(
            app, prov.plannerRepository, prov.eventRepository, prov.timetableRepository, prov.collaborativeRepository, prov.lessonRepository, prov.holidayRepository
        )
    }

    /**
     * Scoped to this fragment, so the lesson state lives and dies with the sheet rather than the
     * activity.
     */
    private val lessonViewModel: LessonViewModel2 by viewModels {
        val app = requireActivity().application
        val prov = (activity?.application as MyApplication)
        LessonViewModelFactory(app, prov.lessonRepository, prov.lessonOccurrenceRepository, prov.collaborativeRepository)
    }

    override val productStatusViewModel: ProductStatusViewModel by activityViewModels {
        val app = requireActivity().application
        val prov = (activity?.application as MyApplication)
        ProductStatusViewModelFactory(app, prov.createGradeRepository())
    }

    private var binding: LessonBottomSheetBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView assigns binding.
     */
    private val safeBinding get() = binding!!

    private lateinit var adapter: OccurrenceAdapter
    /**
     * Both are set in onCreate. The adapter reads locale when it is constructed, so locale has to
     * be assigned first.
     */
    private lateinit var locale: Locale

    private fun setupViews() {
        safeBinding.recyclerView.adapter = adapter
        // The list never scrolls vertically by its own drag.
        safeBinding.recyclerView.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        safeBinding.buttonSave.setOnClickListener { onSaveClick(it) }
        safeBinding.buttonRemove.setOnClickListener { onDeleteClick(it) }

        safeBinding.containerColor.let {
            it.setCardBackgroundColor(strokeColor())
            it.strokeColor = strokeColor()
        }
    }

    /**
     * Aborts with a failure toast while no lesson id is loaded. dismissSheet runs inside the
     * coroutine only after showNameDialog returns.
     */
    private fun onSaveClick(view: View) {
        val activity = activity ?: return
        val lessonId = lessonViewModel.getLessonId()
        if (lessonId == null) {
            Toast.makeText(requireContext(), R.string.generic_operation_failed, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            showNameDialog(activity, lessonId)
            dismiss()
        }
    }

    /**
     * A lesson with an override on the selected date needs the two-way confirmation. Otherwise
     * hasLessonInTimetable is checked asynchronously: true hides the keyboard, false shows the
     * failure toast.
     */
    private fun onDeleteClick(view: View) {
        val vm = lessonViewModel
        if (vm.hasSelectedDateOverride()) {
            showDeleteDialog()
        } else {
            lifecycleScope.launch {
                if (lessonViewModel.hasLessonInTimetable())
                    hideKeyboard()
                else
                    showToast()
            }
        }
    }

    /**
     * The positive choice deletes the lesson permanently and toasts when that returns false. The
     * negative choice runs the hasLessonInTimetable check instead and toasts when it is false. The
     * keyboard is hidden before the dialog opens.
     */
    private fun showDeleteDialog() {
        hideKeyboard()
        ConfirmDialogs.create(
            context = requireContext(),
            iconRes = R.drawable.ic_delete,
            titleRes = R.string.lesson_delete_title,
            positiveTextRes = R.string.action_delete_permanently,
            onPositive = { _ ->
                lifecycleScope.launch {
                    if (!lessonViewModel.hasLessonInTimetable()) {
                        showToast()
                    }
                }
            },
            negativeTextRes = R.string.action_no_delete_for_date,
            onNegative = { _ ->
                lifecycleScope.launch {
                    if (!lessonViewModel.addLessonException()) {
                        showToast()
                    }
                }
            }
        ).show()
    }

    private fun showToast() {
        // context?.let skips the toast when the coroutine finishes after the fragment has
        // detached.
        context?.let { Toast.makeText(it, R.string.generic_operation_failed, Toast.LENGTH_SHORT).show() }
    }

    private fun observeViewModels() {
        // Null selections are ignored, so the lesson view model keeps the last planner and
        // timetable it was given.
        timetableViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            if (it != null) {
                lessonViewModel.setPlanner(it)
            }
        }

        timetableViewModel.selectedTimetable.observe(viewLifecycleOwner) {
            if (it != null) {
                lessonViewModel.setTimetable(it)
            }
        }

        lessonViewModel.lessonState.observe(viewLifecycleOwner) { state ->
            val lesson = state.lesson
            val date = state.date

            val subject = lesson?.subject
            val roomName = lesson?.room.orEmpty()
            // The title falls back from subject name to lesson title to an empty string. The tint
            // falls back from subject colour to lesson colour to dark gray.
            val title = subject?.name ?: lesson?.title.orEmpty()

            safeBinding.textPrimary.text = title
            ImageViewCompat.setImageTintList(
                safeBinding.iconSubject,
                ColorStateList.valueOf(subject?.color ?: lesson?.color ?: Color.DKGRAY)
            )
            safeBinding.textRoom.text = roomName
            safeBinding.iconRoom.visibility = if (roomName.isBlank()) View.GONE else View.VISIBLE

            val occurrences = lesson?.occurrences
            val timetable = lesson?.timetable
            // Occurrences are resubmitted only when both the list and the timetable are present;
            // otherwise the previous rows stay on screen.
            if (occurrences != null && timetable != null) {
                adapter.submitOccurrences(occurrences, timetable, date)
            }
        }

        lessonViewModel.lessonOccurrences.observe(viewLifecycleOwner) { occurrences ->
            val content = StringBuilder()
            // Joins full names with ", ", so two teachers A and B give "A, B". A null or empty
            // list leaves the text empty and hides the icon.
            occurrences?.forEach {
                if (content.isNotEmpty()) content.append(", ")
                content.append(it.fullName)
            }
            safeBinding.textTeachers.text = content.toString()
            safeBinding.iconTeacher.visibility =
                if (content.isBlank()) View.GONE else View.VISIBLE
        }

        lessonViewModel.lessonName.observe(viewLifecycleOwner) {
            // A null or blank note clears the text and hides its icon, so no stale note from an
            // earlier state remains.
            if (it == null || it.isBlank()) {
                safeBinding.textNote.text = ""
                safeBinding.iconNote.visibility = View.GONE
            } else {
                safeBinding.textNote.text = it
                safeBinding.iconNote.visibility = View.VISIBLE
            }
        }
    }

    /**
     * It is an inner class so it can use the fragment's locale, layoutInflater, getString and
     * requireContext.
     */
    private inner class OccurrenceAdapter : RecyclerView.Adapter<OccurrenceAdapter.OccurrenceViewHolder>() {

        /**
         * ofLocalizedDate without withLocale uses the JVM default format locale, while the weekday
         * formatter uses the app locale from MyApplication.getLocale.
         */
        private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        private val weekdayFormatter = DateTimeFormatter.ofPattern("EEEE").withLocale(locale)

        /**
         * Diffs each submitted list in the background; currentList is always the list being
         * displayed.
         */
        private val differ = AsyncListDiffer(this, OccurrenceDiffCallback())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccurrenceViewHolder {
            val binding = LessonOccurrenceItemBinding.inflate(
                layoutInflater, parent, false
            )
            return OccurrenceViewHolder(binding)
        }

        override fun onBindViewHolder(holder: OccurrenceViewHolder, position: Int) {
            holder.bind(differ.currentList[position])
        }

        override fun getItemCount(): Int = differ.currentList.size

        inner class OccurrenceViewHolder(private val binding: LessonOccurrenceItemBinding)
            : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: OccurrenceItem) {
                // Title and subtitle are joined with a spaced bullet: "Monday" and "Week 2" give
                // "Monday   •   Week 2". A lone subtitle appears by itself. When both are absent,
                // the repeat_never string is shown.
                val title = StringBuilder()
                item.title?.let { title.append(it) }
                item.subtitle?.let {
                    if (title.isEmpty())
                        title.append(it)
                    else
                        title.append("   •   $it")
                }
                var text = title.toString()
                if (text.isBlank()) {
                    text = getString(R.string.repeat_never)
                }
                binding.textTitle.text = text
                binding.textTime.text = item.time
                // Only the last row hides its divider. With three items, positions 0 and 1 show it
                // and position 2 does not.
                binding.divider.visibility = if (adapterPosition + 1 < itemCount)
                    View.VISIBLE else View.GONE
            }
        }

        fun submitOccurrences(
            occurrences: List<LessonOccurrence>,
            timetable: Timetable,
            date: LocalDate?
        ) {
            val items = occurrences.map { occurrence ->

                // Recurring occurrences without a pattern are labelled by weekday or rotation instead of a date
                val omitDate = (occurrence.isRecurring && occurrence.recurringPattern == null)

                // A non-omitted recurring row shows the sheet's selected date if one is given,
                // else the occurrence's own date; a non-recurring row always shows its own date.
                // Omitted rows get no date in shift timetables and the normalized weekday
                // name otherwise.
                val dateLabel = when {
                    !omitDate -> dateFormatter.format(date?.takeIf { occurrence.isRecurring } ?: occurrence.date)
                    else -> when (timetable.scheduling) {
                        TimetableType.SHIFT -> null
                        else -> {
                            weekdayFormatter.format(occurrence.date)
                        }
                    }?.let { StringUtils.capitalize(it) }
                }

                // Only pattern-less recurring rows get a rotation label. In a shift timetable this
                // is the day of the rotation when indexOfDay is zero or more. In a weekly
                // timetable it appears only with two or more weeks: for a three-week timetable
                // with indexOfWeek 1, it is that week's custom name if one is set and not blank,
                // else the formatted week number. Negative indices give no label.
                val rotationLabel = if (omitDate) {
                    when (timetable.scheduling) {
                        TimetableType.SHIFT -> {
                            val dayIndex = occurrence.indexOfDay
                            if (dayIndex >= 0)
                                getString(R.string.timetable_day_of_rotation,
                                    LessonTimeFormatter.formatRotationLabel(dayIndex, requireContext()))
                            else null
                        }
                        TimetableType.WEEKLY -> {
                            if (timetable.numberOfWeeks <= 1) {
                                null
                            } else {
                                val weekIndex = occurrence.indexOfWeek
                                if (weekIndex >= 0) {
                                    val weekName = timetable.weekNamesByIndexOfWeek[weekIndex]
                                    if (!weekName.isNullOrBlank())
                                        weekName
                                    else
                                        LessonTimeFormatter.formatWeekNumber(requireContext(), weekIndex, timetable.numberOfWeeks)
                                } else {
                                    null
                                }
                            }
                        }
                    }
                } else null

                // The time text follows the timetable's own time format together with the app
                // locale.
                val time = LessonTimeFormatter.formatOccurrence(requireContext(), occurrence, timetable.timeFormat, locale)
                OccurrenceItem(occurrence.id, dateLabel, rotationLabel, time)
            }
            // Replaces the whole list; the diff callback decides which rows are moved, kept or
            // rebound.
            differ.submitList(items)
        }

        inner class OccurrenceItem(
            val id: String,
            val title: String?,
            val subtitle: String?,
            val time: String
        )

        /**
         * Rows match by occurrence id, and any change in title, subtitle or time rebinds the row.
         */
        private inner class OccurrenceDiffCallback : DiffUtil.ItemCallback<OccurrenceItem>() {
            override fun areItemsTheSame(oldItem: OccurrenceItem, newItem: OccurrenceItem): Boolean {
                return oldItem.id == newItem.id
            }
            override fun areContentsTheSame(oldItem: OccurrenceItem, newItem: OccurrenceItem): Boolean {
                return oldItem.title == newItem.title &&
                    oldItem.time == newItem.time &&
                    oldItem.subtitle == newItem.subtitle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = MyApplication.getLocale(requireContext())
        adapter = OccurrenceAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // setupViews needs the binding and the adapter from onCreate, and the observers write into
        // the binding.
        binding = LessonBottomSheetBinding.inflate(inflater, container, false)

        setupViews()
        observeViewModels()

        // Dismiss when the host activity reports a back press
        activity?.supportFragmentManager?.setFragmentResultListener(
            "CommitActivity:ACTION_BACK_BUTTON_PRESSED",
            viewLifecycleOwner
        ) { _, _ ->
            dismiss()
        }

        return safeBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ADJUST_NOTHING keeps the soft keyboard from resizing or panning the sheet's window.
        requireDialog().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    fun selectLesson(lesson: LessonWithOccurrenceIdAndDate) {
        // launchWhenCreated holds the call until the fragment reaches CREATED. So selectLesson may
        // be called right after construction, before the sheet is shown, and the lesson view model
        // is still created by then.
        lifecycleScope.launchWhenCreated {
            lessonViewModel.setLessonInfo(lesson)
        }
    }
}
