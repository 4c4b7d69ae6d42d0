/*
 * Shows one grade's details from the activity-scoped GradeViewModel and offers edit and delete
 * actions for it. onCreateView inflates the binding, wires the two buttons and registers one
 * observer per view-model LiveData, and each observer writes into its own views or hides an
 * optional row when there is nothing to show. The binding only exists between onCreateView and
 * onDestroyView. Editing hands the grade id to the entity editor, deleting asks for confirmation
 * first, and saveGrade pushes a grade into the view model once the fragment has started.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import zalbevik.android.gradehelper.R
import app.billing.GradeViewModel
import app.billing.GradeViewModelFactory
import app.data.Grade
import app.databinding.GradeDetailBinding
import app.graphics.ColorChipDrawable
import editor.openEntityEditor
import alert.DialogFactory
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch

class GradeDetailFragment : SheetDialog() {

    /**
     * Scoped to the activity, so this fragment shares one view model with every other user of it
     * in the same activity; the factory runs only when that instance is first created, and the
     * cast needs the application to be a MyApplication.
     */
    private val viewModel by activityViewModels<GradeViewModel> {
        // Scoped to the activity
        GradeViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).gradeRepository
        )
    }
    private var _binding: GradeDetailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only touch it while the view
     * exists.
     */
    private val binding get() = _binding!!

    //region LifeCycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireDialog throws when no dialog is attached; ADJUST_NOTHING stops the window from
        // resizing or panning when the keyboard opens.
        requireDialog().window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = GradeDetailBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // Both run before the view is returned, and the observers use viewLifecycleOwner, so they
        // stop with this view, not with the fragment.
        bindClickListeners()
        observeViewModel()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not kept alive by this
        // fragment.
        _binding = null
    }
    //endregion

    //region Initialization
    private fun bindClickListeners() {
        binding.buttonSave.setOnClickListener(this::onSaveClick)
        binding.buttonDelete.setOnClickListener(this::onDeleteClick)
    }

    private fun onSaveClick(view: View) {
        // Despite its name, this opens the editor for the current grade rather than saving; with
        // no grade id loaded, only the error toast appears.
        val id = viewModel.gradeId
        if (id != null) {
            hideKeyboard()
            openEntityEditor(this, bundleOf("entity_type" to 0, "entity_id" to id))
        } else {
            Toast.makeText(requireContext(), R.string.message_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onDeleteClick(view: View) {
        hideKeyboard()
        // Deletion happens only in the positive callback; cancelling or tapping outside just
        // closes the confirmation.
        DialogFactory.create(
            requireContext(),
            R.drawable.delete_forever,
            R.string.title_delete_grade,
            R.string.message_delete_grade,
            R.string.delete,
            {
                // Runs in the fragment's lifecycleScope, so the pending delete is cancelled if the
                // fragment is destroyed first.
                lifecycleScope.launch {
                    // dismiss() runs only when deleteGrade() returns true. Otherwise the sheet stays
                    // open and an error toast appears.
                    if(viewModel.deleteGrade())
                        dismiss()
                    else
                        Toast.makeText(requireContext(), R.string.message_error, Toast.LENGTH_SHORT).show()
                }
            },
            R.string.cancel,
            cancelable = true
        ).show()
    }
    //endregion

    //region Binding
    private fun observeViewModel() {
        viewModel.apply {
            // With no helper from getHelper, the text is left empty and the chip falls back to
            // dark gray.
            valueLiveData.observe(viewLifecycleOwner, {
                val ctx = requireContext()
                val gs = MyApplication.getHelper(ctx)
                binding.textViewPercentage.apply {
                    text = gs?.getGrade(it.toFloat()) ?: ""
                    background = ColorChipDrawable(gs?.getColor2(context, it.toFloat()) ?: Color.DKGRAY)
                }
            })
            subjectLiveData.observe(viewLifecycleOwner, {
                binding.textViewName.text = it?.name ?: ""
            })
            typeLiveData.observe(viewLifecycleOwner, {
                if(it != null) {
                    // A non-null type shows its label resource and reveals the row; null clears
                    // the text and collapses the row.
                    binding.textViewNote.text = getString(it.labelRes)
                    binding.statusLayout.isVisible = true
                } else {
                    binding.textViewNote.text = ""
                    binding.statusLayout.isGone = true
                }
            })
            dateLiveData.observe(viewLifecycleOwner, {
                binding.textViewDate.text = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).format(it)
            })
            termLiveData.observe(viewLifecycleOwner, { term ->
                term?.getDisplayName(requireContext(), MyApplication.getLocale(requireContext()))?.let {
                    binding.textViewTerm.text = it
                    binding.termLayout.isVisible = true
                } ?: run {
                    binding.textViewTerm.text = ""
                    binding.termLayout.isGone = true
                }
            })
            maxLiveData.observe(viewLifecycleOwner, {
                // toInt drops any fraction, so the text is the whole number followed by " %".
                binding.textViewAverage.text = it.toInt().toString() + " %"
            })
            nameLiveData.observe(viewLifecycleOwner, {
                // Blank names such as "  " count as missing and hide the row just like null.
                if(!it.isNullOrBlank()) {
                    binding.textViewTitle.text = it
                    binding.nameLayout.isVisible = true
                } else {
                    binding.textViewTitle.text = ""
                    binding.nameLayout.isGone = true
                }
            })
        }
    }
    //endregion

    //region GradeAction
    fun saveGrade(grade: Grade) {
        // The call waits until the fragment reaches STARTED and is suspended while it drops below
        // that state.
        lifecycleScope.launchWhenStarted {
            viewModel.setGrade(grade)
        }
    }
    //endregion
}
