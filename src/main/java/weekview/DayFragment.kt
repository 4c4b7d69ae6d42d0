package weekview

import agenda.ui.TimetableAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.LessonsViewModel
import app.billing.LessonsViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.databinding.FragmentDayBinding
import com.bumptech.glide.Glide
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.MainActivityFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import view.extensions.NightModeUtils
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight

class DayFragment : MainActivityFragment() {
    companion object {
        fun newInstance(day: LocalDate): DayFragment {
            val f = DayFragment()
            f.arguments = bundleOf("day" to day.toString())
            return f
        }
    }

    private var binding: FragmentDayBinding? = null
    private val b get() = binding!!

    private val timetableViewModel: TimetableViewModel by activityViewModels {
        ScheduleViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }

    private val lessonsViewModel: DateViewModel by activityViewModels {
        LessonViewModel(requireActivity().application, 
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }

    private val dayViewModel: LessonsViewModel by viewModels {
        LessonsViewModelFactory(requireActivity().application)
    }

    private lateinit var adapter: TimetableAdapter
    private lateinit var dayFormatter: DateTimeFormatter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = TimetableAdapter(requireContext())
        dayFormatter = DateTimeFormatter.ofPattern(
            "EEEE", MyApplication.getLocale(requireContext())
        )
        val dateStr = arguments?.getString("day")
        if (dateStr != null) {
            try {
                dayViewModel.setDate(LocalDate.parse(dateStr))
            } catch (e: Exception) { }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentDayBinding.inflate(inflater, container, false)
        val root = b.root

        // Set background
        if (shouldShowLandscapeOrNotLargeScreen()) {
            b.recyclerView.setBackgroundColor(if (NightModeUtils.isNightMode(root.context)) {
                SurfaceColors.SURFACE_1.getColor(root.context)
            } else {
                SurfaceColors.SURFACE_0.getColor(root.context)
            })
        } else {
            b.recyclerView.setBackgroundColor(SurfaceColors.SURFACE_0.getColor(root.context))
        }

        // Setup empty view
        b.emptyView.root.visibility = View.GONE
        b.emptyView.emptyTitle.setText(R.string.no_lessons_title)
        b.emptyView.emptySubtitle.setText(R.string.no_lessons_subtitle)
        Glide.with(b.emptyView.emptyImage)
            .load(R.drawable.empty_lessons)
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .into(b.emptyView.emptyImage)

        setupRecyclerView()
        observeData()

        return root
    }

    private fun setupRecyclerView() {
        b.emptyView.root.visibility = View.GONE

        b.recyclerView.adapter = adapter
        b.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.setClickListener {
            val diag = LessonBottomSheetDialogFragment().apply {
                selectLesson(it)
            }
            diag.show(childFragmentManager, LessonBottomSheetDialogFragment::class.simpleName)
        }
        adapter.setCountListener { s -> updateEmptyView(s) }

        val (initialBottomPadding, initialLeftPadding, initialRightPadding) = arrayOf(b.recyclerView.paddingBottom, b.recyclerView.paddingLeft, b.recyclerView.paddingRight)
        ViewCompat.setOnApplyWindowInsetsListener(b.recyclerView) { v, insets ->
            applyInsets(initialBottomPadding, initialLeftPadding, initialRightPadding, v, insets)
        }
    }

    private fun updateEmptyView(s: Int) {
        b.emptyView.root.visibility = if (s > 0) View.GONE else View.VISIBLE
    }

    private fun applyInsets(

        initialBottomPadding: Int,
        initialLeftPadding: Int,
        initialRightPadding: Int,
        v: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val ime = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val bar = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())

        v.setPaddingBottom(initialBottomPadding + ime.bottom)
        v.setPaddingLeft(initialLeftPadding + bar.left)
        v.setPaddingRight(initialRightPadding + bar.right)

        return windowInsets
    }

    private fun observeData() {
        timetableViewModel.selectedTimetable.observe(viewLifecycleOwner) {
            it?.let { dayViewModel.setTimetable(it) }
        }
        lessonsViewModel.lessonsForTimetable.observe(viewLifecycleOwner) {
            dayViewModel.setLessons(it?: listOf())
        }
        lessonsViewModel.plannerHolidays.observe(viewLifecycleOwner) {
            dayViewModel.setHolidays(it)
        }
        dayViewModel.weekLessons.observe(viewLifecycleOwner) {
            adapter.submitLessons(it?: ArrayList())
        }
    }
}
