/*
 * Shows a bottom sheet listing an event's attachment fields in a RecyclerView, and lets the user
 * open them, delete them after confirmation, and add new ones. Data comes from an activity-scoped
 * PlannerViewModel: onCreate selects the event from the "event_id" argument, and onViewCreated
 * merges two of its flows into the adapter's list. The public launch methods start pickers, the
 * camera or help, and each activity-result launcher hands its result to the view model. URLs
 * arrive as a fragment result on the activity's fragment manager. The binding exists only between
 * onCreateView and onDestroyView.
 */
package planner

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsCompat.Type
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.utilities.MyApplication
import alert.DialogFactory
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.databinding.MetadataBottomSheetBinding
import app.decoration.ItemSpacingDecoration
import app.dialog.SheetDialog
import app.help.HelpDialogFragment
import app.livedata.ThemeUtils
import theme.AppTheme
import view.extensions.DimensionUtil
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.toUriOrNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

class MetadataBottomSheetDialogFragment: SheetDialog(expandOnShow = true) {
  companion object {
    val TAG = MetadataBottomSheetDialogFragment::class.simpleName
  }

  /**
   * Holds one value from each of the two view-model flows so the collector can merge them; the
   * first list is filtered by type and the second is appended whole.
   */
  private data class CombinedMetadataAndImageMetadata(
    val metadata: List<EventField>,
    val metadataWithLocalFiles: List<EventField>,
  )

  /**
   * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no views after its
   * view is gone.
   */
  private var binding: MetadataBottomSheetBinding? = null
  private lateinit var adapter: MetadataAdapter
  /**
   * Scoped to the activity, so fragments in the same activity share this instance. The factory
   * runs on first access, needs an attached activity, and casts its application to MyApplication
   * for the repositories.
   */
  val metadataViewModel: PlannerViewModel by activityViewModels {
    val application = requireActivity().application
    val plannerRepository = (activity?.application as MyApplication).plannerRepository
    val eventRepository = (activity?.application as MyApplication).eventRepository
    PlannerViewModelFactory(application, plannerRepository, eventRepository)
  }

  val fileViewModel: ProductStatusViewModel by activityViewModels {
    val application = requireActivity().application
    val prefs = (activity?.application as MyApplication).createGradeRepository()
    ProductStatusViewModelFactory(application, prefs)
  }

  /**
   * Throws if called outside the view's lifetime; only view-bound code between onCreateView and
   * onDestroyView calls it.
   */
  private fun getBinding() = binding!!

  /**
   * Launchers are registered as field initializers because registerForActivityResult must be
   * called before the fragment reaches STARTED.
   */
  private val permissionLauncher = registerForActivityResult(
    RequestPermission(),
    ::onCameraPermissionResult,
  )

  private val imageLauncher = registerForActivityResult<PickVisualMediaRequest, Uri?>(
    PickVisualMedia(),
    ::onImagePicked,
  )

  /**
   * A successful or failed capture is passed as the Boolean to onToggleChanged, which forwards it
   * to saveCapturedPhoto.
   */
  private val cameraLauncher = registerForActivityResult<Uri, Boolean>(
    TakePicture(),
    ::onToggleChanged,
  )

  /**
   * The document Uri chosen here goes to onCameraCaptured, which stores it as a PDF.
   */
  private val pdfLauncher = registerForActivityResult<Array<String>, Uri?>(
    OpenDocument(),
    ::onCameraCaptured,
  )

  /**
   * As a FragmentResultListener, the first argument receives the request key, so the URL is read
   * from the result bundle. If the bundle has no URL, nothing is added.
   */
  private fun onUrlSubmitted(
    url: String,
    data: Bundle,
  ) {
    data.getString("URLBottomSheetDialogFragment:RESULT_KEY_URL")?.let {
      metadataViewModel.addMetadata(EventField(EventField.Type.URL, it))
    }
  }

  /**
   * bottomInset is the padding captured before the listener was installed, so repeated inset
   * dispatches don't add up: 16px base plus a 48px navigation bar gives 64px every time.
   */
  private fun applyBottomInset(
    bottomInset: Int,
    view: View,
    insets: WindowInsetsCompat,
  ): WindowInsetsCompat {
    val systemBarsInsets = insets.getInsets(Type.systemBars())
    view.setPaddingBottom(bottomInset + systemBarsInsets.bottom)
    return insets
  }

  /**
   * Does nothing if the fragment is detached or the string doesn't parse to a Uri.
   */
  private fun openUrl(url: String) {
    val customTabsIntent = CustomTabsIntent.Builder().build()
    val context = context
    val uri = url.toUriOrNull()
    if (context != null && uri != null) {
      customTabsIntent.launchUrl(context, uri)
    }
  }

  /**
   * A grant only returns here and does not start the camera, so launchCamera must be called again
   * after the user allows it.
   */
  private fun onCameraPermissionResult(isGranted: Boolean) {
    if (!isGranted) {
      Toast.makeText(requireContext(), R.string.error_open_camera, LENGTH_SHORT).show()
    }
  }

  private fun onImagePicked(imageUri: Uri?) {
    if (imageUri != null) {
      metadataViewModel.addImage(imageUri)
    }
  }

  private fun onCameraCaptured(uri: Uri?) {
    if (uri != null) {
      metadataViewModel.addPdf(uri)
    }
  }

  private fun onToggleChanged(isChecked: Boolean) {
    metadataViewModel.saveCapturedPhoto(isChecked)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Created in onCreate, not with the view, so the same adapter is reattached when the view is
    // recreated.
    adapter = MetadataAdapter(requireContext()).apply {
      onItemClick = { metadata ->
        when (metadata.type) {
          EventField.Type.IMAGE -> ImageFileStore.openImage(requireContext(), metadata)
          EventField.Type.PDF -> ImageFileStore.openPdf(requireContext(), metadata)
          EventField.Type.URL -> openUrl(metadata.value)
          else -> Unit
        }
      }
      // Removal happens only from the dialog's positive button; cancelling leaves the item in
      // place.
      onItemLongClick = { metadata ->
          DialogFactory.create(
              context = requireContext(),
              icon = R.drawable.icon_delete,
              titleTextId = R.string.alert_dialog_remove_metadata_title,
              contentTextId = R.string.alert_dialog_remove_metadata_message,
              positiveButtonTextId = R.string.alert_dialog_remove_metadata_button,
              onPositiveClickCallback = {
                  metadataViewModel.removeMetadata(metadata)
              },
              negativeButtonTextId = R.string.label_cancel,
          ).show()
      }
    }

    // With no "event_id" argument, setSelection is not called and the view model keeps its current
    // selection.
    arguments?.getString("event_id")?.let(
      metadataViewModel::setSelection,
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = MetadataBottomSheetBinding.inflate(inflater, container, false)
    // Tints the sheet with the theme's colorSurface, the same colour onCreateDialog gives the
    // navigation bar.
    getBinding().sheet.setBackgroundTintColor(
      ThemeUtils.resolveThemeAttribute(
        inflater.context,
        R.attr.colorSurface,
      ),
    )
    getBinding().cardView.apply {
      setCardBackgroundColor(backgroundColor())
      setStrokeColor(backgroundColor())
    }
    getBinding().recyclerView.apply {
      layoutManager = LinearLayoutManager(context)
      adapter = this@MetadataBottomSheetDialogFragment.adapter
      addItemDecoration(
          ItemSpacingDecoration(DimensionUtil.dpToPx(16)),
      )
    }
    getBinding().composeView.setContent {
      AppTheme {
        MetadataScreen(this@MetadataBottomSheetDialogFragment)
      }
    }
    // Bound to viewLifecycleOwner, so the listener is removed when the view is destroyed and added
    // again with the next view.
    activity?.supportFragmentManager
      ?.setFragmentResultListener(
        "URLBottomSheetDialogFragment:ACTION_URL_SUBMITTED",
        viewLifecycleOwner,
        ::onUrlSubmitted,
      )
    // Read once here, so the listener always adds insets to the layout's original padding.
    val paddingBottom = getBinding().composeView.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(
      getBinding().composeView
    ) { view, insets ->
      applyBottomInset(paddingBottom, view, insets)
    }
    return getBinding().root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  fun launchImagePicker() {
    // Waits until the fragment is at least STARTED before launching. If no gallery activity
    // exists, it logs the error and shows the camera error toast.
    lifecycleScope.launchWhenStarted {
      try {
        imageLauncher.launch(
          PickVisualMediaRequest(ImageOnly),
        )
      } catch (e: ActivityNotFoundException) {
        Log.e(TAG, "Gallery is not available", e)
        Toast.makeText(
          requireContext(),
          R.string.error_open_camera,
          LENGTH_SHORT,
        ).show()
      }
    }
  }

  fun launchPdfPicker() {
    pdfLauncher.launch(arrayOf("application/pdf"))
  }

  /**
   * Launches the camera only when CAMERA is already granted and the view model returns a file Uri.
   * A null Uri or a missing camera app shows the error toast. Otherwise only the permission
   * request runs.
   */
  fun launchCamera() {
    when {
      ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.CAMERA,
      ) == PackageManager.PERMISSION_GRANTED -> {
        metadataViewModel.createFileUri()?.let { uri ->
          try {
            cameraLauncher.launch(uri)
          } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Camera is not available", e)
            Toast.makeText(
              requireContext(),
              R.string.error_open_camera,
              LENGTH_SHORT,
            ).show()
          }
        } ?: Toast.makeText(requireContext(), R.string.error_open_camera, LENGTH_SHORT)
          .show()
      }

      else -> {
        permissionLauncher.launch(Manifest.permission.CAMERA)
      }
    }
  }

  fun showHelpDialog() {
    HelpDialogFragment().show(childFragmentManager, HelpDialogFragment::class.simpleName)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // combine emits only after both flows have emitted once. debounce(50) then forwards only
        // the latest value of a burst, so changes to both flows within 50 ms reach the adapter
        // once.
        metadataViewModel.observeAttachments().combine(
          metadataViewModel.observeMetadata(),
        ) { metadata, metadataWithLocalFiles ->
          CombinedMetadataAndImageMetadata(metadata ?: emptyList(), metadataWithLocalFiles)
        }.debounce(50).collect {
          // Image and PDF entries are shown from the list backed by local files
          adapter.submitMetadata(
            it.metadata.filterNot {
              it.type == EventField.Type.IMAGE || it.type == EventField.Type.PDF
            }.plus(it.metadataWithLocalFiles),
          )
        }
      }
    }
  }

  /**
   * Sets the dialog window's navigation bar to colorSurface so it matches the sheet. If the
   * fragment has no context, the default colour stays.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      val context = this@MetadataBottomSheetDialogFragment.context
      if (context != null) {
        window?.navigationBarColor = ThemeUtils.resolveThemeAttribute(
          context,
          R.attr.colorSurface,
        )
      }
    }
  }
}
