/*
 * Shows the detail screen for one entity. On creation it reads "entity_id" from the fragment
 * arguments and asks the view model to load that timetable. The view model is scoped to the
 * activity and built by a factory from repositories held on the MyApplication instance. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package app.ui.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.billing.EntityDetailViewModel
import app.billing.EntityDetailViewModelFactory
import app.databinding.EntityDetailBinding
import zalbevik.android.gradehelper.utilities.MyApplication

class EntityDetailFragment : Fragment() {

    private var _binding: EntityDetailBinding? = null
    /**
     * Non-null accessor over _binding; it throws if used before onCreateView or after
     * onDestroyView, when _binding is null.
     */
    private val binding: EntityDetailBinding get() = _binding!!

    /**
     * Scoped to the activity, so other fragments in the same activity get the same instance, and
     * the factory lambda runs only when that instance is first created.
     */
    private val viewModel: EntityDetailViewModel by activityViewModels {
        EntityDetailViewModelFactory(
            application = requireActivity().application,
            plannerRepository = (activity?.application as MyApplication).plannerRepository,
            timetableRepository = (activity?.application as MyApplication).timetableRepository,
            collaborativeTimetableRepository = (activity?.application as MyApplication).collaborativeRepository,
            holidayRepository = (activity?.application as MyApplication).holidayRepository
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load the entity passed in the arguments
        if (arguments?.containsKey("entity_id") == true) {
            // With a null default, getString returns null when the key holds no String; the check
            // below skips loading in that case.
            val id = arguments?.getString("entity_id", null)
            if (id != null)
                viewModel.loadTimetable(id)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = EntityDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment itself
        // lives on.
        _binding = null
    }

}
