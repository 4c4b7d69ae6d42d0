package zalbevik.android.gradehelper.presentation.commit.fragment

import adapter.TeacherPhotoAdapter

import databinding.TeacherCommitBinding

import app.billing.TeacherCommitViewModelFactory

import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.viewmodel.TeacherCommitFragmentViewModel

import java.time.LocalDateTime

import kotlinx.coroutines.launch

import java.util.UUID

class TeacherCommitFragment : BaseCommitFragment() {

    private var binding: TeacherCommitBinding? = null

    private lateinit var listAdapter: TeacherPhotoAdapter

    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        onPhotoPicked(uri)
    }

    private val viewModel: TeacherCommitFragmentViewModel by viewModels {
        TeacherCommitViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).teacherRepository
        )
    }

    companion object {
        private const val TAG = "TeacherCommitFragment"
    }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listAdapter = TeacherPhotoAdapter(requireContext(), childFragmentManager)
        listAdapter.bindTeacher(
            viewModel.plannerName,
            viewModel.pendingFileName,
            viewModel.photos
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TeacherCommitBinding.inflate(inflater, container, false)
        val view = binding!!.root

        listAdapter.setAddPhotoButton(binding!!.addPhotoButton)

        binding!!.addPhotoButton.setOnClickListener { onAddPhotoClick(it) }

        binding!!.photoList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItem = recyclerView.getChildAt(0)
                firstVisibleItem?.let {
                    // Parallax: the header follows a third of the list's scroll offset
                    val top = it.top - recyclerView.paddingTop
                    binding!!.addPhotoButton.translationY = (top / 3).toFloat()
                }
            }
        })

        binding!!.photoList.layoutManager = LinearLayoutManager(activity)
        binding!!.photoList.adapter = listAdapter

        activity?.supportFragmentManager
            ?.setFragmentResultListener("action_key", viewLifecycleOwner) { requestKey, bundle ->
                onActionResult(requestKey, bundle)
            }

        if (viewModel.plannerName == null) loadTeacher()
        observePhotoFile()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.plannerName = listAdapter.lastName
        viewModel.pendingFileName = listAdapter.firstName
        viewModel.photos = listAdapter.photos
        super.onSaveInstanceState(outState)
    }

    // endregion

    // region Setup

    private fun loadTeacher() {
        lifecycleScope.launch {
            arguments?.getString("entity_id")?.let { id ->
                val teacher = viewModel.findTeacher(id)
                listAdapter.bindTeacher(teacher?.firstName, teacher?.lastName, teacher?.fields ?: emptyList<Any>())
            }
        }
    }

    private fun observePhotoFile() {
        viewModel.combinedFile.observe(viewLifecycleOwner, {
            Glide.with(binding!!.photoImageView).load(it).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(binding!!.photoImageView)
        })
    }

    // endregion

    // region Content building

    private fun collectWarningIds(): List<Int> {
        val warnings = mutableListOf<Int>()
        if (listAdapter.firstName.isBlank()) warnings.add(R.string.label_warning_nocorrect_name)
        return warnings
    }

    // endregion

    // region Actions

    private suspend fun saveEntry(action: Int, closeActivity: Boolean) {
        val warningIds = collectWarningIds()
        if (warningIds.isNotEmpty()) {
            MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                title(R.string.label_warning)
                message(warningIds[0])
                positiveButton(R.string.action_ok)
            }
            return
        }

        val id = UUID.randomUUID().toString()
        val name = listAdapter.firstName
        val surname = listAdapter.lastName
        val photos = listAdapter.photos.toList()
        val created: LocalDateTime = LocalDateTime.now()

        val teacher = Teacher(id, null, surname, name, false, null, created, photos)

        val result = when (action) {
            1 -> viewModel.updateTeacher(teacher)
            else -> viewModel.commitTeacher(teacher)
        }

        if (!result) {
            Toast.makeText(activity, R.string.statement_action_error, Toast.LENGTH_SHORT).show()
            return
        }

        val fragment = parentFragment
        if (fragment is DialogFragment) {
            fragment.dismiss()
        }
        if (closeActivity) activity?.finish()
    }

    private fun onAddPhotoClick(view: View?) {
        try {
            photoPickerLauncher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Could not launch image picker.", e)
            Toast.makeText(requireContext(), R.string.statement_action_error, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun onPhotoPicked(source: Uri?) {
        if (source == null) return
        viewModel.importImage(source)
    }

    private fun onActionResult(bundleKey: String, result: Bundle) {
        val action = result.getInt("action")
        val closeActivity = result.getBoolean("close_activity", true)

        when (action) {
            0 -> {
                hideKeyboard()
                lifecycleScope.launch { saveEntry(0, closeActivity) }
            }
            1 -> {
                hideKeyboard()
                lifecycleScope.launch { saveEntry(1, closeActivity) }
            }
        }
    }

    // endregion
}
