/*
 * Drives a form for entering or editing a single grade. The grade, weight and note are typed into
 * fields, while subject, term, category and date are picked in dialogs and held in GradeViewModel,
 * whose LiveData the fragment observes to fill the labels. onCreate seeds the view model from the
 * arguments, and onCreateView wires the listeners and observers. The save itself is started from
 * outside, by a fragment result sent on the activity's fragment manager; saveGrade then validates
 * the input, builds a Grade and passes it to the view model to insert or update. The grading scale
 * from MyApplication decides how the typed grade becomes a percentage and which keyboard the grade
 * field gets.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.datepicker.MaterialDatePicker
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale
import zalbevik.android.gradehelper.utilities.gradehelper.GradingSystemChooserActivity
import databinding.FragmentAddGradeBinding
import app.dialog.DialogStateStore
import app.dialog.SubjectListDialogs
import extensions.getDialogBehavior
import view.extensions.DateUtils
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.data.Grade
import app.livedata.TextHelper
import app.billing.GradeViewModel2
import app.billing.GradeViewModelFactory2

class AddGradeFragment : BaseCommitFragment() {

    /**
     * Set in onCreate and used to format term names and the full localized date, so reading it
     * before onCreate throws.
     */
    private lateinit var locale: Locale
    /**
     * Cached once in onCreate and used only to format grades that come from the view model;
     * saveGrade and updateInputType fetch the helper again each time.
     */
    private var gradingSystem: GradeScale? = null
    /**
     * Snapshot of the view model's subject list, kept so the subject picker can open at once. It
     * is null until the first emission, and the picker treats that as an empty list.
     */
    private var subjects: List<Subject>? = null

    /**
     * Created lazily on first access, which happens in onCreate, so the activity must already be
     * attached; every dependency comes from the MyApplication instance.
     */
    private val viewModel: GradeViewModel2 by viewModels {
        GradeViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).gradeRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).termRepository
        )
    }

    private var _binding: FragmentAddGradeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = MyApplication.getLocale(requireContext())
        gradingSystem = MyApplication.getHelper(requireContext())

        val args = arguments
        // An entity_id argument means an existing grade is edited, so the stored grade is loaded
        // and the term and subject arguments are ignored.
        if (args != null && args.containsKey("entity_id")) {
            args.getString("entity_id")?.let { viewModel.loadGrade(it) }
        } else {
            args?.let {
                // Bundle.getLong returns 0 when term_id is absent, so a bundle without that key
                // still sets term 0.
                val termId = it.getLong("term_id")
                viewModel.setTermId(termId)
            }

            // Preselects the subject when the caller passes one; without it the subject stays
            // empty and saveGrade will flag it.
            args?.getString("subject_id")?.let {
                viewModel.loadSubject(it)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAddGradeBinding.inflate(inflater, container, false)

        val rootView = binding.root

        binding.buttonSubject.setOnClickListener { showSubjectPicker() }

        binding.buttonDate.setOnClickListener { showDatePicker() }

        binding.buttonTerm.setOnClickListener { showTermPicker() }

        binding.buttonCategory.setOnClickListener { showTypePicker() }

        binding.buttonGradingSystem.setOnClickListener { startActivity(Intent(activity, GradingSystemChooserActivity::class.java)) }

        binding.buttonInfo.setOnClickListener {
            val dialog = MaterialDialog(requireContext())
            dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
            dialog.title(res = R.string.info_title)
            dialog.message(res = R.string.info_message)
            dialog.negativeButton(res = R.string.cancel)
            dialog.show()
        }

        // The divider is only shown while the content is scrolled
        binding.scrollDivider.visibility = View.GONE
        // Visibility is compared before it is set, so the view changes only when crossing between
        // the top (scrollY 0) and a scrolled position, not on every scroll event. The _binding?
        // calls let the callback do nothing once the binding is cleared.
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0
                && _binding?.scrollDivider?.visibility != View.VISIBLE) {
                _binding?.scrollDivider?.visibility = View.VISIBLE
            } else if (scrollY == 0
                && _binding?.scrollDivider?.visibility != View.GONE) {
                _binding?.scrollDivider?.visibility = View.GONE
            }
        })

        // All error labels start hidden; saveGrade reveals them, and the observers hide the
        // matching label once a value is picked.
        binding.errorGrade.visibility = View.GONE
        binding.errorSubject.visibility = View.GONE
        binding.errorDate.visibility = View.GONE
        binding.errorTerm.visibility = View.GONE
        binding.errorCategory.visibility = View.GONE

        // A result under action_key with action 0 inserts and action 1 updates; any other value is
        // ignored. close_activity defaults to true, so a sender that omits it finishes the
        // activity on success. Bound to viewLifecycleOwner, so the listener goes away with the
        // view.
        activity?.supportFragmentManager?.setFragmentResultListener("action_key", viewLifecycleOwner) { _, bundle ->
            val closeActivity = bundle.getBoolean("close_activity", true)
            when (bundle.getInt("action")) {
                0 -> {
                    // The keyboard is dismissed before saving starts, whether or not validation
                    // later passes.
                    hideKeyboard()
                    lifecycleScope.launch { saveGrade(0, closeActivity) }
                }
                1 -> {
                    hideKeyboard()
                    lifecycleScope.launch { saveGrade(1, closeActivity) }
                }
            }
        }

        // Scrolling: apply insets
        val basePaddingLeft = binding.scrollView.paddingLeft
        val basePaddingRight = binding.scrollView.paddingRight
        val basePaddingBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { scrollView, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val barsLeft = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
            val barsRight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right
            scrollView.setPaddingLeft(basePaddingLeft + barsLeft)
            scrollView.setPaddingRight(basePaddingRight + barsRight)
            scrollView.setPaddingBottom(basePaddingBottom + imeBottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        observeViewModel()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view hierarchy go while the fragment instance lives on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume rather than once, so a scale chosen in
        // GradingSystemChooserActivity, which this screen can open, sets the grade keyboard on
        // return.
        updateInputType()
    }

    /**
     * Every check runs before returning, so all invalid fields are marked at once, while the toast
     * shows only the first message collected. View-model values are read at call time, so picks
     * made just before the save count.
     */
    private suspend fun saveGrade(saveOption: Int, closeActivity: Boolean) {
        val grade = binding.editGrade.text.toString()
        val bonus = binding.editWeight.text.toString()
        val note = binding.editNote.text.toString()

        val errors = mutableListOf<Int>()
        if (grade.isEmpty()) {
            binding.errorGrade.visibility = View.VISIBLE
            errors.add(R.string.please_insert_grade)
        }
        val subject = viewModel.subject.value
        if (subject == null) {
            binding.errorSubject.visibility = View.VISIBLE
            errors.add(R.string.please_insert_grade)
        }
        val term = viewModel.currentTerm.value
        if (term == null) {
            binding.errorTerm.visibility = View.VISIBLE
            errors.add(R.string.please_insert_grade)
        }
        val category = viewModel.category.value
        if (category == null) {
            binding.errorCategory.visibility = View.VISIBLE
            errors.add(R.string.please_insert_grade)
        }
        val date = viewModel.date.value
        if (date == null) {
            binding.errorDate.visibility = View.VISIBLE
            errors.add(R.string.please_insert_grade)
        }
        // The current scale converts the typed grade to a percentage. Any exception, or a missing
        // helper, gives null and marks the grade invalid, which also tries to offer the
        // grading-system dialog.
        val mark: Float? = try {
            MyApplication.getHelper(requireContext())?.getPercentage(grade)
        } catch (e: Exception) { null }
        if (mark == null) {
            binding.errorGrade.visibility = View.VISIBLE
            errors.add(R.string.invalid_grade)
            showGradingSystemDialog()
        }
        // An empty weight means full weight, 100. Otherwise the text must parse and lie in 0..100
        // inclusive; for example "50" passes, while "120" and "abc" fail.
        val parsedBonus: Double? = if (bonus.isEmpty()) 100.0 else bonus.toDoubleOrNull()
        if (parsedBonus == null || parsedBonus < 0.0 || parsedBonus > 100.0) {
            errors.add(R.string.invalid_bonus)
        }

        if (errors.isNotEmpty()) {
            Toast.makeText(activity, errors[0], Toast.LENGTH_SHORT).show()
            return
        }

        // The non-null assertions hold because any null would have added an error and returned
        // above. A fresh random id is generated, and the current time is stamped as the last
        // field.
        val g = Grade(
            UUID.randomUUID().toString(),
            null,
            subject!!,
            term!!,
            mark?.toDouble() ?: 0.0,
            parsedBonus ?: 100.0,
            category!!,
            note,
            date!!,
            LocalDateTime.now()
        )

        // saveOption 1 comes from action 1 and goes to updateGrade; every other value inserts.
        val success: Boolean = when (saveOption) {
            1 -> viewModel.updateGrade(g)
            else -> viewModel.saveGrade(g)
        }

        if (!success) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show()
            return
        }

        (parentFragment as? DialogFragment)?.dismiss()
        // Reached only on success. The enclosing DialogFragment, if there is one, is dismissed
        // first, and the activity finishes only when the sender asked for it.
        if (closeActivity) activity?.finish()
    }

    private fun showGradingSystemDialog() {
        // The dialog appears only while the stored state for dialog_grading_systems is SHOW; once
        // set to HIDDEN it stays hidden.
        if (DialogStateStore.getState(requireContext(), "dialog_grading_systems") != DialogStateStore.DialogState.SHOW) {
            return
        }

        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.title(res = R.string.invalid_grade)
        dialog.message(res = R.string.options_menu_grading_systems)
        // The checkbox is read on either button, so ticking it and pressing Open or Cancel both
        // store HIDDEN.
        dialog.checkBoxPrompt(res = R.string.do_not_show_again, isCheckedDefault = false, onToggle = null)
        dialog.positiveButton(res = R.string.open) {
            if (it.isCheckPromptChecked()) {
                DialogStateStore.setState(requireContext(), "dialog_grading_systems", DialogStateStore.DialogState.HIDDEN)
            }
            startActivity(
                Intent(activity, GradingSystemChooserActivity::class.java))
        }
        dialog.negativeButton(res = R.string.cancel) {
            if (it.isCheckPromptChecked()) {
                DialogStateStore.setState(requireContext(), "dialog_grading_systems", DialogStateStore.DialogState.HIDDEN)
            }
        }
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.show()

    }

    /**
     * Maps the scale type to a keyboard. Numeric scales get a decimal number pad and text scales a
     * text keyboard without suggestions. All-caps scales also get an AllCaps filter, so lowercase
     * typing is stored uppercase. With no helper, or any other type, the field is left unchanged.
     */
    private fun updateInputType() {
        val helper = MyApplication.getHelper(requireContext())
        when (helper?.type) {
            GradeScale.GradeType.NUMERIC -> {
                binding.editGrade.inputType = InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            GradeScale.GradeType.TEXT -> {
                binding.editGrade.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            }
            GradeScale.GradeType.TEXT_ALL_CAPS -> {
                binding.editGrade.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                binding.editGrade.filters = arrayOf(InputFilter.AllCaps())
            }
            else -> return
        }
    }

    private fun showTypePicker() {
        // Items are listed in enum order, so the chosen index maps straight back to its entry
        // through types[index].
        val types = Grade.GradeKind.entries.toTypedArray()
        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.title(res = R.string.grade_type)
        dialog.negativeButton(res = R.string.back)
        dialog.positiveButton(res = R.string.ok)
        // The first type is preselected whatever the current category is; the pick reaches the
        // view model through setType.
        dialog.listItemsSingleChoice(
            items = types.map { getString(it.labelRes) },
            initialSelection = 0
        ) { _, index, _ ->
            viewModel.setCategory(types[index])
        }
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.show()
    }

    private fun showDatePicker() {
        // Falls back to today when no date has been picked yet. The value becomes UTC
        // milliseconds, the selection format MaterialDatePicker works in.
        val currentDate = viewModel.date.value ?: LocalDate.now()

        val datePickerDialog = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(currentDate))
            .build()

        datePickerDialog.addOnPositiveButtonClickListener {
            // The picked milliseconds pass through a calendar from newCalendar before becoming a
            // LocalDate; the date observer then updates the label.
            val calendar = DateUtils.utcCalendar()
            calendar.timeInMillis = it!!
            viewModel.setDate(DateUtils.toLocalDate(calendar))
        }

        datePickerDialog.show(parentFragmentManager, "DatePickerFragment")
    }

    private fun showSubjectPicker() {
        val context = requireContext()
        val behavior = getDialogBehavior(activity)
        // Uses the list cached by the subjects observer, so the dialog shows no subjects until
        // that first emits. The current subject id is passed for preselection, and the chosen id
        // reloads the subject in the view model.
        val subjectList = subjects ?: emptyList()
        val selectedSubject = viewModel.subject.value?.id
        SubjectListDialogs.createSubjectDialog(
            context,
            subjectList,
            selectedSubject,
            behavior
        ) { viewModel.loadSubject(it) }.show()
    }

    /**
     * Suspends on the first value of the terms LiveData and shows nothing when there are no terms.
     * The first term is preselected, and getOrNull guards the chosen index before setTermId.
     */
    private fun showTermPicker(): Job = lifecycleScope.launch {
        val terms = viewModel.terms.asFlow().first() ?: emptyList()
        if (terms.isEmpty()) return@launch

        val dialog = MaterialDialog(requireContext(), getDialogBehavior(activity))
        dialog.title(res = R.string.term)
        dialog.positiveButton(res = R.string.ok)
        dialog.negativeButton(res = R.string.back)
        dialog.listItemsSingleChoice(
            items = terms.map { it.getDisplayName(binding.root.context, locale) },
            initialSelection = 0
        ) { _, index, _ ->
            terms.getOrNull(index)?.let {
                viewModel.setTermId(it.id)
            }
        }
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        dialog.show()
    }

    private fun observeViewModel() {
        // The term, subject, category and date observers hide their error label whenever a value
        // arrives, so an error shown by saveGrade clears once the user picks. The term label reads
        // the locale again instead of using the cached field.
        viewModel.currentTerm.observe(viewLifecycleOwner) { term ->
            binding.textTerm.text = term?.getDisplayName(requireContext(), MyApplication.getLocale(requireContext())) ?: ""
            binding.errorTerm.visibility = View.GONE
        }

        viewModel.subject.observe(viewLifecycleOwner) { subject ->
            if (subject != null) {
                binding.textSubject.text = subject.name
                binding.errorSubject.visibility = View.GONE
            } else {
                binding.textSubject.text = ""
            }
        }

        viewModel.subjects.observe(viewLifecycleOwner) {
            // toList stores a separate list, which the subject picker later reads.
            subjects = it!!.toList()
        }

        viewModel.category.observe(viewLifecycleOwner) { type ->
            if (type != null) {
                // setText with type.labelRes treats it as a string resource id, just as the type
                // picker resolves it with getString.
                binding.textCategory.setText(type.labelRes)
                binding.errorCategory.visibility = View.GONE
            } else {
                binding.textCategory.text = ""
            }
        }

        // Shows the date in FULL localized style with the cached locale, passed through
        // TextHelper.formatText.
        viewModel.date.observe(viewLifecycleOwner) { date ->
            binding.textDate.text = TextHelper.formatText(
                DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale).format(date),
                false,
                true
            )
            binding.errorDate.visibility = View.GONE
        }

        // Grade, weight and note fill a field only while it is blank, so a repeated emission never
        // overwrites what the user typed. The grade goes through the cached scale's formatGrade,
        // and the weight is cut by toInt, so 75.9 shows as 75.
        viewModel.countsInAverage.observe(viewLifecycleOwner) { value ->
            if (binding.editGrade.text.toString().isBlank()) {
                binding.editGrade.setText(gradingSystem?.getGrade(value.toFloat()) ?: "")
            }
        }

        viewModel.hidesGrade.observe(viewLifecycleOwner) { weight ->
            if (binding.editWeight.text.toString().isBlank()) {
                binding.editWeight.setText(weight.toInt().toString())
            }
        }

        viewModel.note.observe(viewLifecycleOwner) { note ->
            if (binding.editNote.text.toString().isBlank()) {
                binding.editNote.setText(note)
            }
        }
    }

    companion object

}
