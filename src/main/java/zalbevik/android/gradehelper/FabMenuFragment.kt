package zalbevik.android.gradehelper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.navigation.NavigationIdentifier
import agenda.CalendarFragment
import planner2.CalendarFragment as PlannerCalendarFragment
import timetable.TimetableFragment
import zalbevik.android.gradehelper.utilities.FontUtils
import app.databinding.RelativeIncludeViewBinding
import view.extensions.setPaddingBottom
import editor.openEntityEditor

class FabMenuFragment: MainActivityFragment() {

    private var navigationIdentifier: NavigationIdentifier? = null

    private var _binding: RelativeIncludeViewBinding? = null
    private val binding: RelativeIncludeViewBinding
        get() = _binding!!

    private var menuExpanded = true
    private var buttonVisibility: Array<Int> = Array(BUTTON_COUNT) { 0 }

    companion object {
        private const val BUTTON_COUNT = 6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore navigation identifier
        savedInstanceState?.let {
            // Only the identifier is restored; a missing key falls back to NONE's code.
            navigationIdentifier = NavigationIdentifier.fromCode(
                it.getInt(
                    "state_navigation_identifier",
                    NavigationIdentifier.NONE.code
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RelativeIncludeViewBinding.inflate(inflater, container, false)
        val view: View = binding.root

        // Listen for a fab toggle request
        activity?.supportFragmentManager?.setFragmentResultListener(
            "key_fab_toggle",
            viewLifecycleOwner
        ) { _, _ ->
            _binding?.includedBlock?.fabMenu?.toggle(true)
        }

        // Listen for a navigation item selection
        activity?.supportFragmentManager?.setFragmentResultListener(
            "key_select_navigation_identifier",
            viewLifecycleOwner
        ) { _, result ->
            val identifier = result.get("result_select_navigation_identifier") as? NavigationIdentifier
            identifier?.let {
                navigateTo(it)
            }
        }

        // Listen for a menu close request
        activity?.supportFragmentManager?.setFragmentResultListener(
            "key_menu_close",
            viewLifecycleOwner
        ) { _, _ ->
            setMenuExpanded(true)
        }

        // Listen for a hide controls request
        activity?.supportFragmentManager?.setFragmentResultListener(
            "key_hide_controls",
            viewLifecycleOwner
        ) { _, _ ->
            hideMenu(true)
        }

        // Listen for a show controls request
        activity?.supportFragmentManager?.setFragmentResultListener(
            "key_show_controls",
            viewLifecycleOwner
        ) { _, _ ->
            showMenu(true)
        }

        setupViews()

        return view
    }

    private fun applyButtonVisibility() {
        // A slot value of 0 means GONE; any other value means VISIBLE.
        binding.includedBlock.addGradeButton.visibility = if (buttonVisibility[0] != 0) View.VISIBLE else View.GONE
        binding.includedBlock.addSubjectButton.visibility = if (buttonVisibility[1] != 0) View.VISIBLE else View.GONE
        binding.includedBlock.addHomeworkButton.visibility = if (buttonVisibility[3] != 0) View.VISIBLE else View.GONE
        binding.includedBlock.addExamButton.visibility = if (buttonVisibility[4] != 0) View.VISIBLE else View.GONE
        binding.includedBlock.addReminderButton.visibility = if (buttonVisibility[5] != 0) View.VISIBLE else View.GONE
        // Closing without animation keeps an open menu from showing buttons that were just hidden
        // or shown.
        binding.includedBlock.fabMenu.close(false)
    }

    private fun setupViews() {
        // Initialize footer view
        binding.footerView.visibility = View.GONE
        binding.footerView.isClickable = false

        binding.footerView.setOnClickListener {
            binding.includedBlock.fabMenu.toggle(true)
        }

        // Configure the fab
        binding.includedBlock.fabMenu.setOnMenuButtonClickListener { _ ->
            val bundle = Bundle()
            // On these screens a tap on the main button opens the matching editor directly instead
            // of expanding the menu; every other screen just toggles the menu.
            when (val fragment = childFragmentManager.findFragmentById(R.id.fragmentContainerView)) {
                is GradeSortOptions -> {
                    binding.includedBlock.fabMenu.close(false)
                    bundle.putInt("entity_type", 0)
                    // The term id is added only when a term is selected; otherwise the editor gets
                    // no "term_id".
                    fragment.selectedTermId?.let { term ->
                        bundle.putLong("term_id", term.toLong())
                    }
                }
                is AttendanceFragment -> {
                    binding.includedBlock.fabMenu.close(false)
                    bundle.putInt("entity_type", 1)
                }
                is TeacherListFragment -> {
                    binding.includedBlock.fabMenu.close(false)
                    bundle.putInt("entity_type", 7)
                }
                is TimetableFragment -> {
                    // Add the selected date to the bundle
                    fragment.getSelectedDate()?.let {
                        bundle.putString("selected_date_id", it.toString())
                    }
                    // Send the creation request via fragment result
                    binding.includedBlock.fabMenu.close(false)
                    // The timetable screen creates lessons itself from this result, so the entity
                    // editor is not opened here.
                    activity?.supportFragmentManager?.setFragmentResult(
                        "create_lesson",
                        bundle
                    )
                    return@setOnMenuButtonClickListener
                }
                else -> {
                    binding.includedBlock.fabMenu.toggle(true)
                    return@setOnMenuButtonClickListener
                }
            }
            openEntityEditor(this, bundle)
        }

        // Listen for menu toggles
        binding.includedBlock.fabMenu.setOnMenuToggleListener { opened ->
            // Alpha transition
            binding.footerView.alpha = if (opened) 0f else 1f
            binding.footerView.visibility = View.VISIBLE

            val alphaValue = if (opened) 1f else 0f

            val animator = ObjectAnimator.ofFloat(
                binding.footerView,
                "alpha",
                alphaValue
            )
            animator.duration = 400
            animator.interpolator = OvershootInterpolator()
            animator.let { anim ->
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // The footer takes clicks only while the menu is open; while fading out it
                        // must not swallow touches meant for the content below.
                        binding.footerView.isClickable = opened
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Hiding happens at the end so the fade-out stays visible; when opening,
                        // the footer stays VISIBLE at full alpha.
                        if (!opened) {
                            binding.footerView.alpha = 0f
                            binding.footerView.visibility = View.GONE
                        }
                    }
                })
                anim.start()
            }
        }

        // Assign custom typeface to the FAB menu
        binding.includedBlock.fabMenu.setLabelTypeface(FontUtils.loadTypefaceTwo(requireContext()))

        // Configure actions
        binding.includedBlock.addGradeButton.setOnClickListener {
            binding.includedBlock.fabMenu.close(false)

            val bundle = Bundle()
            // Entity type codes used here: 0 grade, 1 attendance, 2 subject, 4 homework, 5 exam, 6
            // reminder, 7 for the entity list.
            bundle.putInt("entity_type", 0)

            // Find the associated term
            when (val selected =
                childFragmentManager.findFragmentById(R.id.fragmentContainerView)) {
                is GradeSortOptions -> selected.selectedTermId?.let { bundle.putLong("term_id", it.toLong()) }
                is SubjectsFragment -> selected.selectedTermId?.let { bundle.putLong("term_id", it.toLong()) }
            }

            openEntityEditor(this, bundle)
        }

        binding.includedBlock.addSubjectButton.setOnClickListener {
            binding.includedBlock.fabMenu.close(false)

            val bundle = Bundle()
            bundle.putInt("entity_type", 2)

            openEntityEditor(this, bundle)
        }

        binding.includedBlock.addHomeworkButton.setOnClickListener {
            binding.includedBlock.fabMenu.close(false)

            val bundle = Bundle()
            bundle.putInt("entity_type", 4)

            // Find the associated datetime
            when (val selected =
                childFragmentManager.findFragmentById(R.id.fragmentContainerView)) {
                is CalendarFragment -> selected.getSelectedDate()?.let {
                    // The date is passed as its toString() form and is left out when the calendar
                    // has no selection.
                    bundle.putString("datetime", it.toString())
                }
                is PlannerCalendarFragment -> selected.selectedDate?.let {
                    bundle.putString("datetime", it.toString())
                }
            }

            openEntityEditor(this, bundle)
        }

        binding.includedBlock.addExamButton.setOnClickListener {
            binding.includedBlock.fabMenu.close(false)

            val bundle = Bundle()
            bundle.putInt("entity_type", 5)

            // Find the associated datetime
            when (val selected =
                childFragmentManager.findFragmentById(R.id.fragmentContainerView)) {
                is CalendarFragment -> selected.getSelectedDate()?.let {
                    bundle.putString("datetime", it.toString())
                }
                is PlannerCalendarFragment -> selected.selectedDate?.let {
                    bundle.putString("datetime", it.toString())
                }
            }

            openEntityEditor(this, bundle)
        }

        binding.includedBlock.addReminderButton.setOnClickListener {
            binding.includedBlock.fabMenu.close(false)

            val bundle = Bundle()
            bundle.putInt("entity_type", 6)

            // Find the associated datetime
            when (val selected =
                childFragmentManager.findFragmentById(R.id.fragmentContainerView)) {
                is CalendarFragment -> selected.getSelectedDate()?.let {
                    bundle.putString("datetime", it.toString())
                }
                is PlannerCalendarFragment -> selected.selectedDate?.let {
                    bundle.putString("datetime", it.toString())
                }
            }

            openEntityEditor(this, bundle)
        }

        // Switch immediately
        applyButtonVisibility()
        animateTranslation(false)
        // menuExpanded starts true, so the menu button is shown unless hideMenu ran before the
        // view was created.
        if (menuExpanded) {
            binding.includedBlock.fabMenu.showMenuButton(false)
        } else {
            binding.includedBlock.fabMenu.hideMenuButton(false)
        }

        val paddingBottom = binding.includedBlock.root.paddingBottom
        // Adds to the padding captured once above, not the view's current padding, so repeated
        // inset dispatches don't stack the bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.includedBlock.root) { view, insets ->
            val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val start = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).left
            val end = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).right
            view.setPaddingBottom(paddingBottom + inset)
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = start
                rightMargin = end
            }
            insets
        }
    }

    fun navigateTo(
        identifier: NavigationIdentifier
    ) {
        // Stored right away so onSaveInstanceState sees the latest screen even if the deferred
        // block has not run yet.
        navigationIdentifier = identifier
        // Deferred until the fragment is at least STARTED, so selections that arrive earlier are
        // applied once it starts.
        lifecycleScope.launchWhenStarted {
            updateButtonVisibility(identifier)
            applyNavigation(identifier, true)
            animateTranslation(true)
        }
    }

    fun showMenu(animated: Boolean) {
        menuExpanded = true
        lifecycleScope.launchWhenStarted {
            setExpanded(menuExpanded, animated)
        }
    }

    fun hideMenu(animated: Boolean) {
        menuExpanded = false
        lifecycleScope.launchWhenStarted {
            setExpanded(menuExpanded, animated)
        }
    }

    fun setMenuExpanded(expanded: Boolean) {
        lifecycleScope.launchWhenStarted {
            binding.includedBlock.fabMenu.close(expanded)
        }
    }

    private fun setExpanded(expanded: Boolean, animated: Boolean) {
        menuExpanded = expanded
        when (expanded) {
            true -> {
                binding.includedBlock.fabMenu.showMenuButton(animated)
            }
            else -> {
                binding.includedBlock.fabMenu.hideMenuButton(animated)
            }
        }
    }

    private fun updateButtonVisibility(identifier: NavigationIdentifier) {
        val visibility: Array<Int> = Array(BUTTON_COUNT) { 0 }
        // Each index is a button slot; only slots read by applyButtonVisibility affect the layout,
        // and any identifier not listed leaves every slot at 0.
        when (identifier) {
            NavigationIdentifier.GRADES, NavigationIdentifier.SUBJECTS -> {
                visibility[0] = 1
                visibility[1] = 1
            }
            NavigationIdentifier.AGENDA, NavigationIdentifier.CALENDAR, NavigationIdentifier.HOME -> {
                visibility[3] = 1
                visibility[4] = 1
                visibility[5] = 1
            }
            NavigationIdentifier.ATTENDANCE -> {
                visibility[2] = 1
            }
            else -> {/* Do nothing */}
        }
        // Reapplying also closes the menu through applyButtonVisibility, so it only happens when
        // the set of visible buttons actually changes.
        if (!buttonVisibility.contentEquals(visibility)) {
            buttonVisibility = visibility
            applyButtonVisibility()
        }
    }

    private fun animateTranslation(animated: Boolean) {
        if (animated) {
            binding.includedBlock.fabMenu.animate()
                .translationY(0f)
                .setInterpolator(OvershootInterpolator())
                .setDuration(225)
                .start()
        } else {
            // Without animation the offset is set directly so the menu starts in place.
            binding.includedBlock.fabMenu.translationY = 0f
        }
    }

    private fun applyNavigation(identifier: NavigationIdentifier, animated: Boolean) {
        when (identifier) {
            // These screens have no creation action, so the menu button is hidden there.
            NavigationIdentifier.SETTINGS, NavigationIdentifier.RECORDINGS ->
                setExpanded(expanded = false, animated = animated)
            else -> setExpanded(expanded = true, animated = animated)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when no screen was ever selected, so a restore then yields NONE.
        navigationIdentifier?.let {
            outState.putInt("state_navigation_identifier", it.code)
        }
    }
}
