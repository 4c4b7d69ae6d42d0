/*
 * Shows an editable list of terms during setup, and is backed by a view model scoped to the
 * activity so that the list survives recreation and is shared with the host. onCreate builds the
 * adapter and seeds it with two default terms only on a fresh start. onCreateView wires up the
 * list, the FAB and the window insets, then observes the view model's terms and pushes each
 * emission into the adapter. Pressing the FAB stores the adapter's terms in the view model and
 * posts an empty fragment result under "terms_next_key". onSaveInstanceState also writes the terms
 * back, and they return through the observer.
 */
package zalbevik.android.gradehelper.setup

import agenda.ui.TermAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import zalbevik.android.gradehelper.realm.Term
import app.databinding.FabListBinding
import view.extensions.setBottomMargin
import app.billing.FilterViewModel
import app.billing.FilterViewModelFactory

class TermsFragment : Fragment() {
    private var _binding: FabListBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView, where _binding
     * is set and cleared.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the same instance and its terms outlive this fragment's view and
     * are shared with the activity's other fragments.
     */
    private val viewModel by activityViewModels<FilterViewModel> {
        FilterViewModelFactory(requireActivity().application)
    }

    private lateinit var adapter: TermAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than onCreateView, so the adapter and its list persist when
        // only the view is recreated.
        adapter = TermAdapter(requireActivity(), parentFragmentManager, TermAdapter.Style.CONFIG)
        // Seeds terms numbered 1 and 2, because the range yields 0 and 1 and one is added to each.
        // This is skipped on restore, when the list arrives from the view model through
        // observeTerms instead.
        if (savedInstanceState == null) adapter.submitList((0L until 2).map { Term(it + 1, null, null, null, null) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FabListBinding.inflate(inflater, container, false)
        val root = binding.root
        with(binding.recyclerView) {
            adapter = this@TermsFragment.adapter
            layoutManager = NonScrollingLayoutManager(activity)
        }
        binding.fab.setOnClickListener {
            viewModel.setTerms(adapter.getNumberedTerms()
                .map { Term(it) })
            // The Bundle is empty, so listeners learn only that this step is done; the terms
            // themselves travel through the shared view model.
            activity?.supportFragmentManager?.setFragmentResult("terms_next_key", Bundle())
        }
        // Reads the layout's margin once, so each inset pass adds the bar height to this base
        // instead of to a margin that has already grown.
        val bottomFabMargin = (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bottomNavHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val lp = binding.fab.layoutParams
            // A base of 16 px and a 48 px bottom bar give 64 px; a FAB with any other layout
            // params type is left unchanged.
            if (lp is ConstraintLayout.LayoutParams) lp.setBottomMargin(bottomFabMargin + bottomNavHeight)
            insets
        }
        observeTerms()
        return root
    }

    private fun observeTerms() {
        // Each emission replaces the adapter's whole list, and the !! throws if null is posted.
        // Tying the observer to the view lifecycle stops updates after onDestroyView.
        viewModel.terms.observe(viewLifecycleOwner) { terms -> adapter.submitList(terms!!) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; binding must not be read after this point.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.setTerms(adapter.getNumberedTerms())
    }

    private class NonScrollingLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun canScrollVertically() = false
    }
}
