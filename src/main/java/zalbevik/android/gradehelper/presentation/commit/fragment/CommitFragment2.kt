/*
 * Hosts a form for creating or updating a subject: it fills its fields from the
 * `SubjectViewModel`, opens teacher, term and color pickers, and saves when the parent sends an
 * action result. Picker choices and color results go into the view model, whose LiveData observers
 * redraw the summary text and color swatch. Save requests arrive under "action_key". `saveEntity`
 * checks the name, builds a `Subject` from the fields and asks the view model to create or update
 * it. The window is closed only if that call succeeds. Text fields are read through `getBinding`,
 * so the view must exist first.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.presentation.commit.fragment.FragmentCommitBinding
import app.dialog.TeacherPickerDialogs
import app.dialog.TermPickerDialog
import extensions.getDialogBehavior
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import app.billing.SubjectViewModel
import app.billing.SubjectViewModelFactory
import java.time.LocalDateTime
import java.util.UUID

class CommitFragment2 : BaseCommitFragment() {

    private var binding: FragmentCommitBinding? = null

    /**
     * Built lazily on first access (in `onCreate` when an "entity_id" argument is present), so the
     * activity must already be attached; the factory receives the store, sync, repo and export
     * objects from `MyApplication`.
     */
    private val viewModel by viewModels<SubjectViewModel> {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        SubjectViewModelFactory(
            application,
            app.plannerRepository,
            app.subjectRepository,
            app.termRepository,
            app.teacherRepository
        )
    }

    /**
     * Throws if called before `onCreateView` has assigned the binding.
     */
    private fun getBinding(): FragmentCommitBinding = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an "entity_id" argument no subject is loaded and the form starts empty.
        arguments?.getString("entity_id")?.let { viewModel.loadSubject(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCommitBinding.inflate(inflater, container, false)

        // Inflate the layout for this fragment
        val root = getBinding().root

        getBinding().btnTeachers.setOnClickListener(this::onTeachersFieldClick)
        getBinding().btnColor.setOnClickListener(this::onColorFieldClick)
        getBinding().btnTerms.setOnClickListener(this::onTermsFieldClick)
        getBinding().scrollShadow.visibility = View.GONE

        getBinding().scrollView.setOnScrollChangeListener(this::onScrollChanged)
        // Both listeners are registered on the activity's fragment manager and tied to the view
        // lifecycle, so results are only delivered while this view exists.
        activity?.supportFragmentManager?.setFragmentResultListener("action_key", viewLifecycleOwner, this::onActionResult)
        activity?.supportFragmentManager?.setFragmentResultListener("color_key", viewLifecycleOwner, this::onColorResult)

        // Base paddings are captured once so each insets pass adds to the layout values rather
        // than to padding already grown by an earlier pass.
        val initPaddingLeft: Int = getBinding().scrollView.paddingLeft
        val initPaddingRight: Int = getBinding().scrollView.paddingRight
        val initPaddingBottom: Int = getBinding().scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().scrollView) { view, windowInsets ->
            onInsetsApplied(
                initPaddingLeft,
                initPaddingRight,
                initPaddingBottom,
                view,
                windowInsets
            )
        }
        observeViewModel()
        return root
    }

    private fun onTeachersFieldClick(view: View) {
        showTeacherPicker()
    }

    private fun onColorFieldClick(view: View) {
        showIntegerDialog(viewModel.color.value)
    }

    private fun onTermsFieldClick(view: View) {
        showTermPicker()
    }

    /**
     * The shadow is visible only while the content is scrolled away from the top; the visibility
     * checks avoid resetting a value that is already correct.
     */
    private fun onScrollChanged(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        when {
            scrollY > 0 -> {
                if (binding?.scrollShadow?.visibility != View.VISIBLE) {
                    binding?.scrollShadow?.visibility = View.VISIBLE
                }
            }
            scrollY == 0 -> {
                if (binding?.scrollShadow?.visibility != View.GONE) {
                    binding?.scrollShadow?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Action 0 saves as a new subject and action 1 as an update; any other action is ignored. A
     * missing "close_activity" flag counts as true.
     */
    private fun onActionResult(requestKey: String, bundle: Bundle) {
        val closeActivity = bundle.getBoolean("close_activity", true)
        when (bundle.getInt("action")) {
            0 -> {
                hideKeyboard()

                // Saving runs in a coroutine because `saveEntity` suspends on the view model call.
                lifecycleScope.launch {
                    saveEntity(0, closeActivity)
                }
            }
            1 -> {
                hideKeyboard()

                lifecycleScope.launch {
                    saveEntity(1, closeActivity)
                }
            }
        }
    }

    private fun onColorResult(requestKey: String, bundle: Bundle) {
        viewModel.setColor(bundle.getInt("color"))
    }

    /**
     * Example: with an initial bottom padding of 16 and a 300 px keyboard the bottom becomes 316,
     * and it returns to 16 when the keyboard closes. The insets are returned unchanged.
     */
    private fun onInsetsApplied(
        initPaddingLeft: Int,
        initPaddingRight: Int,
        initPaddingBottom: Int,
        scrollView: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val systemInsetsLeft = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
        val systemInsetsRight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right

        scrollView.setPaddingLeft(initPaddingLeft + systemInsetsLeft)
        scrollView.setPaddingRight(initPaddingRight + systemInsetsRight)
        scrollView.setPaddingBottom(initPaddingBottom + imeInsets)
        return insets
    }

    private fun showTeacherPicker() {
        // Launched in a coroutine because the full teacher list is awaited as the first value of
        // the LiveData flow; a null selection becomes an empty list.
        lifecycleScope.launch {
            var dialogBehavior = getDialogBehavior(activity)
            val context = requireContext()
            // A bottom sheet behavior is replaced by a fresh default instance
            if (dialogBehavior is BottomSheet) {
                dialogBehavior = BottomSheet()
            }
            val dialog = TeacherPickerDialogs.createTeacherDialog(
                context = context,
                teachers = viewModel.teachers.asFlow().firstOrNull().orEmpty(),
                selectedTeachers = viewModel.filteredTeachers.value.orEmpty(),
                behavior = dialogBehavior,
                callback = {
                    viewModel.setTeacherIds(it)
                }
            )
            dialog.show()
        }
    }

    private fun showTermPicker() {
        lifecycleScope.launch {
            val context = requireContext()
            val dialogBehavior = getDialogBehavior(activity)
            val dialog = TermPickerDialog.build(
                context = context,
                behavior = dialogBehavior,
                allTerms = viewModel.terms.asFlow().firstOrNull() ?: ArrayList(),
                selected = viewModel.filteredTerms.value ?: ArrayList(),
                callback = {
                    viewModel.setTermIds(it)
                }
            )
            dialog.show()
        }
    }

    private fun observeViewModel() {
        viewModel.subject.observe(viewLifecycleOwner) { subject ->
            if (getBinding().etName.text.isEmpty()) getBinding().etName.setText(subject?.name)
            if (getBinding().etNote.text.isEmpty()) getBinding().etNote.setText(subject?.note)
        }

        viewModel.color.observe(viewLifecycleOwner) {
            getBinding().ivColor.setColorFilter(it)
        }

        viewModel.name.observe(viewLifecycleOwner) {
            getBinding().etCode.setText(it)
        }

        viewModel.code.observe(viewLifecycleOwner) {
            getBinding().etNote.setText(it)
        }

        viewModel.filteredTerms.observe(viewLifecycleOwner) { filteredTerms ->
            val sb = StringBuilder()
            // Display names are joined with ", ". For example, terms A and B give "A, B", and an
            // empty selection clears the label.
            filteredTerms.forEach {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(it.getDisplayName(requireContext(), MyApplication.getLocale(requireContext())))
            }
            getBinding().tvTerms.text = sb.toString()
        }

        viewModel.filteredTeachers.observe(viewLifecycleOwner) { teacherIds ->
            val sb = java.lang.StringBuilder()
            teacherIds.forEach {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(it.fullName)
            }
            getBinding().tvTeachers.text = sb.toString()
        }
    }

    /**
     * Returns every validation message in order; an empty list means the input can be saved.
     */
    private fun validateInput(actionId: Int): List<String> {
        val name = getBinding().etName.text.toString()

        val list = ArrayList<String>()

        if (name.isEmpty()) list.add(getString(R.string.local_validation_subject_name))

        return list
    }

    private suspend fun saveEntity(actionId: Int, closeActivity: Boolean) {
        val errors = validateInput(actionId)
        if (errors.isNotEmpty()) {
            // Only the first error is shown, and nothing is saved.
            Toast.makeText(activity, errors[0], Toast.LENGTH_SHORT).show()
            return
        }

        // The subject gets a fresh random id and the current time. If no color was picked, the
        // default accent color is used.
        val subject = Subject(
            UUID.randomUUID().toString(),
            null,
            null,
            null,
            null,
            getBinding().etName.text.toString(),
            viewModel.color.value ?: ContextCompat.getColor(requireContext(), R.color.clr_acc_c),
            getBinding().etCode.text.toString(),
            getBinding().etNote.text.toString(),
            LocalDateTime.now()
        )

        val success = if (actionId == 1) {
            viewModel.updateSubject(subject)
        }
        else {
            viewModel.createSubject(subject)
        }

        // A failed create or update shows the subscription message and keeps the form open.
        if (!success) {
            Toast.makeText(context, R.string.not_subscribed_error, Toast.LENGTH_SHORT).show()
            return
        }
        (parentFragment as? DialogFragment)?.dismiss()
        if (closeActivity) activity?.finish()
    }
}
