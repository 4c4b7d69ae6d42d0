/*
 * Shows a reminder settings sheet with two actions: opening the preference screen, and choosing a
 * reminder time, which first needs a status check. The status view model is shared at activity
 * scope and serves both that check and a progress indicator driven by its transferState flow.
 * Notification settings are created in onCreate and read in onResume, so the duration summary is
 * refreshed whenever the sheet resumes.
 */
package app.reminder.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.databinding.ReminderSettingsBinding
import app.dialog.SheetDialog
import app.notify.Category
import app.notify.NotificationSettings
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.settings.PreferenceActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.launch
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import zalbevik.android.gradehelper.R

class ReminderSettingsFragment : SheetDialog() {

    /**
     * Set in onCreateView; binding throws if read before that.
     */
    private var _binding: ReminderSettingsBinding? = null
    private val binding get() = _binding!!

    private lateinit var timeFormatter: DateTimeFormatter
    private lateinit var notificationPreferences: NotificationSettings
    private lateinit var locale: Locale

    /**
     * Shared with the activity; the factory runs only when no instance exists yet, building it
     * from the application and a grade repository created by MyApplication.
     */
    private val viewModel: ProductStatusViewModel by activityViewModels {
        requireActivity().run {
            ProductStatusViewModelFactory(
                application,
                (activity?.application as MyApplication).createGradeRepository()
            )
        }
    }

    private val reminderViewModel: ReminderViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        locale = MyApplication.getLocale(requireContext())
        timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        notificationPreferences = NotificationSettings(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReminderSettingsBinding.inflate(inflater, container, false)

        binding.card.run {
            setCardBackgroundColor(this@ReminderSettingsFragment.strokeColor())
            setStrokeColor(this@ReminderSettingsFragment.strokeColor())
        }

        binding.startRow.setOnClickListener(::onStartClick)
        binding.btnDuration.setOnClickListener(::onDurationClick)

        // Handle paddings
        val paddingBottom = binding.contentLayout.paddingBottom
        // The base padding is captured once so repeated inset dispatches add the system bar height
        // to it rather than stacking.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { view, windowInset ->
            val systemBarInsets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPaddingBottom(paddingBottom + systemBarInsets.bottom)
            windowInset
        }
        applyCardStyles()
        observeVisibility()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Shows the saved summary while agenda notifications are enabled, otherwise the off label.
        if (notificationPreferences.isEnabled(Category.AGENDA)) {
            binding.durationText.text = notificationPreferences.summaryText()
        } else {
            binding.durationText.setText(R.string.notifications_off)
        }
    }

    /**
     * Opens PreferenceActivity with the "Type" extra set to 1, then closes this sheet.
     */
    private fun onStartClick(view: View) {
        val intent = Intent(activity, PreferenceActivity::class.java)
        intent.putExtra("Type", 1)
        startActivity(intent)
        dismiss()
    }

    /**
     * Runs on the fragment's lifecycle scope. When fetchStatus returns true, the time dialog is
     * shown on the activity's fragment manager. Otherwise the host is asked for its info sheet.
     * The sheet is dismissed in both cases once the check has returned.
     */
    private fun onDurationClick(view: View) {
        lifecycleScope.launch {
            if (viewModel.fetchStatus()) {
                activity?.supportFragmentManager?.let { fm ->
                    ReminderDateTimeDialogFragment().show(
                        fm,
                        ReminderDateTimeDialogFragment::class.java.simpleName
                    )
                }
            } else {
                notifyHostActivity()
            }

            dismiss()
        }
    }

    /**
     * Does nothing when the activity does not implement BillingHost.
     */
    private fun notifyHostActivity() {
        (activity as? BillingHost)?.showInfoSheet()
    }

    /**
     * Both buttons get the same tint from backgroundColor.
     */
    private fun applyCardStyles() {
        binding.btnStart.setBackgroundTintColor(backgroundColor())

        binding.btnDuration.setBackgroundTintColor(backgroundColor())
    }

    /**
     * Collects transferState only while the view is at least started and restarts collection on
     * each start; true hides the progress bar and false shows it.
     */
    private fun observeVisibility() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.transferState.collect { value ->
                    binding.progress.visibility = if (value) View.GONE else View.VISIBLE
                }
            }
        }
    }
}
