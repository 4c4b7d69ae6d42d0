/*
 * Shows one teacher: a collapsing toolbar with the name and header photo, a non-scrolling list of
 * the teacher's fields, and a button that toggles favourite status. It gets
 * PlannerTeacherViewModel through activityViewModels, so it shares the instance the host activity
 * uses. observeTeacher redraws the list, title, star icon and photo on every change to
 * currentTeacher. The adapter is built in onCreate so bindUi can attach it in onCreateView, before
 * the observer starts. Outside TeacherActivity, the toolbar holds the details menu itself and
 * sends save and history clicks to onMenuItemSelected.
 */
package zalbevik.android.gradehelper.teachers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.PlannerTeacherViewModel
import app.billing.PlannerTeacherViewModelFactory
import app.components.TeacherListAdapter
import storage.MetadataDirs
import app.databinding.ToolbarListBinding
import editor.openEntityEditor
import com.bumptech.glide.Glide
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import zalbevik.android.gradehelper.utilities.MyApplication
import java.io.File
import kotlinx.coroutines.launch
import view.extensions.MenuIconTinter

class TeacherFragment : Fragment() {

    private var _binding: ToolbarListBinding? = null
    /**
     * This non-null view of _binding throws if read before onCreateView has set it.
     */
    private val binding get() = _binding!!
    private lateinit var listAdapter: TeacherListAdapter
    private val viewModel by activityViewModels<PlannerTeacherViewModel> {
        PlannerTeacherViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).teacherRepository
        )
    }
    /**
     * One listener instance is kept for the button; every click goes to onStatusClicked.
     */
    private val clickListener = View.OnClickListener { view -> onStatusClicked(view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = TeacherListAdapter(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ToolbarListBinding.inflate(layoutInflater)
        bindUi()
        observeTeacher()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindUi() {
        // Inside TeacherActivity, the toolbar becomes the support action bar. Its menu and up
        // arrow are then handled by the activity's onCreateOptionsMenu and onOptionsItemSelected,
        // not by this fragment.
        if (activity is TeacherActivity) {
            (activity as TeacherActivity).setSupportActionBar(binding.toolbar)
        }
        (activity as? TeacherActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Outside TeacherActivity the toolbar carries the menu itself
        if (activity !is TeacherActivity) {
            binding.toolbar.inflateMenu(R.menu.details)
            binding.toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        }
        binding.fab.setOnClickListener(clickListener)
        binding.recyclerView.isNestedScrollingEnabled = false
        // The layout manager refuses vertical scrolling and nested scrolling is off, so the list
        // never scrolls on its own.
        binding.recyclerView.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        binding.recyclerView.adapter = listAdapter
        binding.collapsingToolbar.apply {
            setCollapsedTitleTypeface(FontUtils.loadTypefaceTwo(requireContext()))
            setExpandedTitleTypeface(FontUtils.loadTypefaceTwo(requireContext()))
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.details_menu_save -> {
                // Saving suspends, so it is launched in the fragment's lifecycleScope and the
                // click returns true right away.
                lifecycleScope.launch { viewModel.saveCurrentTeacher() }
                true
            }
            R.id.details_menu_history -> {
                // This passes the same entity type and id pair the activity's history item uses,
                // bundled for the editor. The id is null while no teacher is loaded.
                openEntityEditor(
                    this,
                    bundleOf(
                        "entity_type" to 7,
                        "entity_id" to viewModel.currentTeacher.value?.id
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onStatusClicked(view: View) {
        lifecycleScope.launch {
            // toggleCurrentTeacher yields the updated teacher, or null, which counts as failure
            // and shows the save-failed message. Otherwise the message follows the new isFavorite
            // value; for example, a teacher who becomes a favourite gets the saved message.
            val updatedTeacher = viewModel.toggleCurrentTeacher()

            if (updatedTeacher != null) {
                if (updatedTeacher.isFavorite) {
                    MenuIconTinter.showMessage(this@TeacherFragment, R.string.message_favorites_saved)
                } else {
                    MenuIconTinter.showMessage(this@TeacherFragment, R.string.message_favorites_unsaved)
                }
            } else {
                MenuIconTinter.showMessage(this@TeacherFragment, R.string.message_teacher_save_failed)
            }
        }
    }

    private fun observeTeacher() {
        // The observer is bound to viewLifecycleOwner and stops when the view goes away. A null
        // teacher gives an empty field list, an empty title and the plain star.
        viewModel.currentTeacher.observe(viewLifecycleOwner) { teacher ->
            listAdapter.submitList(teacher?.fields ?: ArrayList())
            binding.collapsingToolbar.title = teacher?.fullName.orEmpty()
            binding.fab.setImageResource(
                if (teacher?.isFavorite == true) R.drawable.ic_star_checked else R.drawable.ic_star
            )

            // The photo is looked up by filename inside the teachers folder. With no
            // teacher or no filename, imageFile is null and that null is what Glide is given.
            val imageFile = teacher?.imageFilename
                ?.let { File(MetadataDirs.getTeachersDir(requireContext()), it) }

            Glide.with(binding.headerImage)
                .load(imageFile)
                .into(binding.headerImage)
        }
    }
}
