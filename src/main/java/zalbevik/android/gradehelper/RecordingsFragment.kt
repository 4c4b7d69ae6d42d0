/*
 * Records microphone audio into timestamped .mp3 files in a "recordings" folder under the app's
 * files directory, lists them through RecordingsAdapter, and lets the user play, rename or delete
 * them. The floating button toggles between startRecording and stopRecording. Tapping a list item
 * goes through playFile, which animates the action card and the button; playback completion, a
 * player error, the action button or onPause runs showActions to reverse that. The recorder, the
 * player and the recording flag live in the companion object, so every instance of this fragment
 * shares them and they outlive view recreation. onCreate builds and loads the adapter before
 * onCreateView attaches it, and the view binding exists only between onCreateView and
 * onDestroyView.
 */
package zalbevik.android.gradehelper

import adapter.RecordingsAdapter
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import databinding.FragmentRecordingsBinding
import app.dialog.RecordingDialogFactory
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import listeners.OnItemClickListener
import view.extensions.colorTransition
import extensions.getDialogBehavior
import view.extensions.NightModeUtils.isNightMode
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import view.extensions.StatusBarColorizer.colorize as updateSystemBars
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements the adapter's listener so that showRecordingMenu is called with a list position.
 */
class RecordingsFragment : MainActivityFragment(), RecordingsAdapter.Listener {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if it is read
     * outside that window.
     */
    private var _binding: FragmentRecordingsBinding? = null
    /**
     * renameRecording rejects any new name containing one of these characters.
     */
    private val forbiddenChars = arrayOf("|", "\\", "?", "*", "<", "\"", ":", ">", "/")
    /**
     * Both colors stay 0 until onCreateView resolves them; onResume and the scroll listener read
     * them afterwards.
     */
    private var surfaceColor = 0
    private var elevatedSurfaceColor = 0
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The result goes to onPermissionResult, which ignores it, so
     * the user taps record again after granting.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean? -> onPermissionResult(isGranted!!) }

    /**
     * Assigned in onCreate, before any view exists, so it survives view recreation.
     */
    private lateinit var listAdapter: RecordingsAdapter
    private val binding get() = _binding!!

    /**
     * A tap on the button ends the current recording or starts a new one, depending on the shared
     * isRecording flag.
     */
    private val recordClickListener =
        View.OnClickListener { view ->
            if (isRecording) {
                stopRecording()
                // Refreshes the list so that the file just finished appears.
                listAdapter.refresh()
            } else {
                // Holds whether RECORD_AUDIO is granted; this is the only permission checked here.
                val hasCameraPermission = ContextCompat.checkSelfPermission(
                    view.context,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED

                if (hasCameraPermission) {
                    // startRecording throws if it is already recording, if the permission is
                    // missing or if the folder is unavailable. The exception is only printed, and
                    // isRecording stays false, so the icon stays the microphone.
                    try {
                       startRecording()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Without the permission, a dialog explains why it is needed, and its positive
                    // button starts the system request.
                    val context = view.context
                    val dialog = MaterialDialog(context)
                    dialog.icon(R.drawable.ic_attention_24)
                    dialog.title(R.string.record_audio)
                    dialog.message(R.string.record_audio_permission_description)
                    dialog.negativeButton(R.string.action_close)
                    dialog.positiveButton(R.string.label_grant_permission, null) {
                        permissionLauncher.launch(
                            Manifest.permission.RECORD_AUDIO
                        )
                    }
                    dialog.show()
                }
            }
            // Runs on every branch, so the icon always matches isRecording after the tap.
            updateRecordIcon()
        }

    /**
     * The bundle's "Filename" value is the name without its extension; ".mp3" is appended here,
     * and playFile adds the folder path in front.
     */
    private val itemClickListener = OnItemClickListener { bundle: Bundle? ->
        val filename = bundle?.getString("Filename","")
        val fileName = String.format("%s.mp3", filename)
        // A failure in setDataSource or prepare becomes a toast and leaves the layout unchanged.
        try {
            playFile(fileName)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, R.string.error_playing_recording, Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteRecording(
        bundle: Bundle
    ) {
        // The !! throws when the folder is unavailable; the catch turns that into a null path and
        // the toast below.
        val fileName: String? = try {
            val dir = getRecordingsDir(requireContext())!!
            String.format("%s/%s.mp3", dir.path, bundle.getString("Filename", ""))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (fileName == null) {
            Toast.makeText(
                requireContext(),
                R.string.error_deleting_recording_invalid,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Deletes dir/name.mp3. A false result from delete only shows a toast, and the list is
        // refreshed in either case.
        val f = File(fileName)
        if (!f.delete()) Toast.makeText(
            requireContext(),
            R.string.error_deleting_recording,
            Toast.LENGTH_SHORT
        ).show()
        listAdapter.refresh()
    }

    /**
     * Checks run in order: empty name, forbidden characters, folder, existing target, then the
     * rename itself. The dialog stays open on every early return so the user can correct the name.
     * For example, "a/b" is rejected at the "/" check, and a name that is already used stops at
     * the exists check.
     */
    private fun renameRecording(dialog: MaterialDialog, bundle: Bundle, s: String) {
        if (s.isEmpty()) {
            Toast.makeText(requireContext(), R.string.error_filename_null, Toast.LENGTH_SHORT)
                .show()
            return
        }
        for (c in forbiddenChars) {
            if (s.contains(c)) {
                Toast.makeText(
                    requireContext(),
                    R.string.error_filename_invalidchar,
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }
        val dirPath: String? = try {
            val dir = getRecordingsDir(requireContext())
            dir!!.path + "/"
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (dirPath == null) {
            Toast.makeText(
                requireContext(),
                R.string.error_deleting_recording_invalid,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val filename = bundle.getString("Filename","")
        val oldFile = File("$dirPath$filename.mp3")
        val newFile = File("$dirPath$s.mp3")
        // Stops before renameTo, so an existing recording is never overwritten.
        if (newFile.exists()) {
            Toast.makeText(requireContext(), R.string.error_file_exists, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The list is refreshed only when the old file exists and the rename succeeds. The dialog
        // is dismissed after any rename attempt.
        if (oldFile.exists() && oldFile.renameTo(newFile)) {
            listAdapter.refresh()
        } else Toast.makeText(
            requireContext(),
            R.string.error_playing_recording,
            Toast.LENGTH_SHORT
        ).show()
        dialog.dismiss()
    }

    /**
     * Over 250 ms, moves the card to its laid-out position and lifts the button by the card's
     * height; with a card 200 px tall, the button ends at -200. The end listeners set the final
     * values again through _binding, because the view may be destroyed before the animation ends.
     */
    private fun hideActions() {
        binding.materialCard.animate().translationY(0f).setDuration(250)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    _binding?.materialCard?.translationY = 0f
                }
            })

        binding.fab.animate()
            .translationY(-binding.materialCard.height.toFloat())
            .setDuration(250).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    _binding?.fab?.translationY = -(_binding?.materialCard?.height ?: 0).toFloat()
                }
            })
    }

    /**
     * Reverses hideActions: the card moves down by its own height and the button returns to 0.
     */
    private fun showActions() {
        binding.materialCard.animate()
            .translationY(binding.materialCard.height.toFloat())
            .setDuration(250).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    _binding?.materialCard?.translationY = (_binding?.materialCard?.height ?: 0).toFloat()
                }
            })

        binding.fab.animate()
            .translationY(0f)
            .setDuration(250)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    _binding?.fab?.translationY = 0f
                }
            })
    }

    /**
     * Needs the recordings folder. A missing folder shows a toast and returns before any player is
     * touched.
     */
    @Throws(IOException::class)
    private fun playFile(filename: String) {
        val dir = getRecordingsDir(requireContext())
        val dirPath: String?
        if (dir != null) dirPath = dir.path else {
            Toast.makeText(activity, R.string.error_deleting_recording_invalid, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // A playing player is stopped, and any earlier player is released before being replaced.
        if (player != null) {
            if (player!!.isPlaying) {
                player?.stop()
            }
            player?.release()
        }
        val path =
            String.format("%s/%s", dirPath, filename)
        val uri = Uri.parse(path)
        // A new player is created for every file. Playback starts from the prepared listener, not
        // right after prepare.
        player = MediaPlayer()
        player?.setOnPreparedListener { obj: MediaPlayer -> obj.start() }
        player?.setOnCompletionListener { mediaPlayer: MediaPlayer? ->
            showActions()
        }
        // Returning false makes MediaPlayer call the completion listener as well, so showActions
        // can run twice after an error.
        player?.setOnErrorListener { mediaPlayer: MediaPlayer?, what: Int, extra: Int ->
            showActions()
            false
        }
        player?.setDataSource(requireActivity(), uri)
        player?.prepare()
        // Runs only after prepare succeeds; if prepare throws, the layout is not moved.
        hideActions()
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // The result is not used
    }

    /**
     * Checks the permission again, because this method does not rely on the caller's check.
     */
    @Throws(Exception::class)
    private fun startRecording() {
        if (isRecording) throw Exception("It's already recording")
        val requiredPermissions: MutableList<String> = ArrayList()
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (requiredPermissions.size > 0) {
            // The message gives only the number of missing permissions, which is 0 or 1 here.
            throw Exception("Permissions required: " + requiredPermissions.size)
        } else {
            // Gives 14 digits: day, month, four-digit year, hour on a 24-hour clock, minute and
            // second. The list reads this stem back as the recording name.
            val timestamp = SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(Date())
            val fileName = String.format("%s.mp3", timestamp)
            val dir = getRecordingsDir(requireContext())
            if (dir != null) {
                val outputFile = File(dir, fileName)
                // A recorder is configured only when none is held. stopRecording clears the
                // reference, so the next recording normally builds a new one with its own output
                // file. The setters run in the order MediaRecorder needs: source, format, encoder
                // and its settings, then the output file, all before prepare.
                if (recorder == null) {
                    recorder = MediaRecorder()
                    recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                    recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    recorder?.setAudioEncodingBitRate(128000)
                    recorder?.setAudioSamplingRate(44100)
                    recorder?.setOutputFile(outputFile.absolutePath)
                }
                // On failure the recorder is released and cleared, so the next attempt starts
                // fresh. isRecording stays false, and the exception reaches the click listener.
                try {
                    recorder?.prepare()
                    recorder?.start()
                } catch (e: Exception) {
                    recorder?.release()
                    recorder = null
                    throw e
                }
                // Set only after start succeeds.
                isRecording = true
            } else {
                Toast.makeText(
                    activity,
                    R.string.error_deleting_recording_invalid,
                    Toast.LENGTH_SHORT
                ).show()
                // The toast tells the user, and the exception still reaches the caller.
                throw Exception("External storage not available")
            }
        }
    }

    /**
     * stop can throw when the player is not started or paused, so it is caught and release still
     * runs. showActions runs even when no player is held, which puts the layout back in its
     * resting state.
     */
    private fun stopPlayback() {
        if (player != null) {
            try {
                player?.stop()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
            player?.release()
            player = null
        }
        showActions()
    }

    private fun stopRecording() {
        // Returns quietly when nothing is recording, because onPause calls this every time.
        if (recorder == null) return
        // Stop throws when no valid audio was captured, for example right after start. Release
        // still runs, and the reference and flag are cleared below.
        try {
            recorder?.stop()
        } catch (e: Exception) {
            // The failure is reported to Crashlytics and logged but not rethrown.
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("RecordingsFragment", "Error when stopping recording", e)
        }
        recorder?.release()
        recorder = null
        isRecording = false
    }

    /**
     * Reads the shared flag, so a new view shows the stop icon if a recording is still running.
     */
    private fun updateRecordIcon() {
        if (isRecording) {
            binding.fab.setImageResource(R.drawable.ic_stop_36)
        } else {
            binding.fab.setImageResource(R.drawable.ic_microphone_36)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The last lambda receives the list size and shows the empty-state panel only when the
        // size is 0. It reads binding, so it works only while the view exists.
        listAdapter = RecordingsAdapter(
            requireActivity(),
            itemClickListener,
            this
        ) { size: Int ->
            binding.toolbarPanel.root
                .visibility = if (size > 0) View.GONE else View.VISIBLE
        }

        // When the folder is unavailable, nothing is loaded here.
        val dir = getRecordingsDir(requireContext())
        if (dir != null)
            listAdapter.load(dir.path, false)
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        _binding = FragmentRecordingsBinding.inflate(inflater, viewGroup, false)
        val view = binding.root
        // Both paddings can apply; when the layout is both landscape and not large-screen, the
        // wider padding wins because it is set last.
        if (isMainActivityLandscape()) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.padding_default_h1))
        }
        if (!isMainActivityLargeScreen()) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.padding_default_wider))
        }
        // Night mode uses SURFACE_0 and day mode SURFACE_1 as the resting color. SURFACE_2 is used
        // once the list has scrolled away from the top.
        surfaceColor = if (isNightMode(view.context)) com.google.android.material.elevation.SurfaceColors.SURFACE_0.getColor(view.context) else com.google.android.material.elevation.SurfaceColors.SURFACE_1.getColor(view.context)
        elevatedSurfaceColor = com.google.android.material.elevation.SurfaceColors.SURFACE_2.getColor(view.context)

        binding.fab.setOnClickListener(recordClickListener)

        binding.toolbarPanel.title.setText(R.string.label_recorder)
        binding.toolbarPanel.subtitle.setText(R.string.label_empty_recorder)
        Glide
            .with(binding.toolbarPanel.image)
            .load(R.drawable.ic_recorder_illustration_155)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.toolbarPanel.image)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
            binding.recyclerView.adapter = listAdapter
            binding.recyclerView.setHasFixedSize(true)
            // The action button stops playback, which also runs showActions.
            binding.actionButton.setOnClickListener { obj -> stopPlayback() }
            updateRecordIcon()
            // The scroll listener is added only when shouldShowLandscapeOrNotLargeScreen returns
            // false. Only vertical movement matters: an offset of 0 gives surfaceColor, and any
            // other offset gives the elevated color.
            if (!shouldShowLandscapeOrNotLargeScreen()) {
                binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy != 0) {
                        val scrollOffset = recyclerView.computeVerticalScrollOffset()
                            val newColor = if (scrollOffset == 0) surfaceColor else elevatedSurfaceColor
                            view.colorTransition(newColor)
                        }
                    }
                })
            }
            // The starting values are captured once, so each inset dispatch adds insets to the
            // base values instead of stacking them. For example, a top padding of 16 plus an inset
            // of 24 gives 40 every time, not 64 on the second dispatch.
            val initialPaddingTop = view.paddingTop
            val initialFabParams = binding.fab.getLayoutParams() as? ViewGroup.MarginLayoutParams
            val initialFabMarginLeft = initialFabParams?.leftMargin ?: 0
            val initialFabMarginRight = initialFabParams?.rightMargin  ?: 0
            val initialFabMarginBottom = initialFabParams?.bottomMargin  ?: 0
            val initialListViewPaddingLeft = binding.recyclerView.getPaddingLeft()
            val initialListViewPaddingRight = binding.recyclerView.getPaddingRight()
            ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
            val topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Left and right come from display-cutout insets, while top and bottom come from
            // system-bar insets.
            val leftInset = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val rightInset = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).right
            v.setPaddingTop(initialPaddingTop + topInset)

            (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                bottomMargin = initialFabMarginBottom + bottomInset
                leftMargin = initialFabMarginLeft + leftInset
                rightMargin = initialFabMarginRight + rightInset
            }

            binding.recyclerView.apply {
                setPaddingLeft(initialListViewPaddingLeft + leftInset)
                setPaddingRight(initialListViewPaddingRight + rightInset)
            }
            // Returns the insets unconsumed, so child views still receive them.
            windowInsets
        }

        view.setBackgroundColor(surfaceColor)
        binding.recyclerView.setBackgroundColor(surfaceColor)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation end listeners use _binding, so they do nothing once it is cleared.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Colors the system bars with surfaceColor, then refreshes the list to pick up file
        // changes made elsewhere.
        activity?.let { updateSystemBars(it, true,  surfaceColor) }
        listAdapter.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Ends recording and playback so that neither continues once the fragment is paused; both
        // live in shared state that would otherwise outlast it.
        stopRecording()
        stopPlayback()
    }

    override fun showRecordingMenu(position: Int) {
        val recording = listAdapter.getRecording(position)

        // Falls back to a wrap-content bottom sheet when there is no activity or getDialogBehavior
        // returns null.
        val dialogBehavior = activity?.let { getDialogBehavior(it) }
            ?: BottomSheet(LayoutMode.WRAP_CONTENT)

        // The rename callback passes the dialog along so that renameRecording can dismiss it after
        // a valid rename.
        val dialog = RecordingDialogFactory.createRecordingDialog(
            context = requireContext(),
            recordingData = recording!!,
            behavior = dialogBehavior,
            onRename = { dialog, newName ->
                renameRecording(dialog, recording, newName)
            },
            onDelete = {
                deleteRecording(recording)
            }
        )
        dialog.show()
    }

    /**
     * These live in the companion object, so they are shared across fragment instances and survive
     * view and fragment recreation.
     */
    companion object {
        private var recorder: MediaRecorder? = null
        private var player: MediaPlayer? = null
        private var isRecording = false
        /**
         * Returns files/recordings. If that path exists as something other than a directory, it is
         * deleted first; then the folder is returned if it exists or mkdirs succeeds, and null
         * otherwise. Callers show a storage error on null.
         */
        fun getRecordingsDir(context: Context): File? {
            val dir = File(context.filesDir, "recordings")
            if (!dir.isDirectory) dir.delete()
            return if (dir.exists() || dir.mkdirs()) dir else null
        }
    }
}
