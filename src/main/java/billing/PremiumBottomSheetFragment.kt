/*
 * Shows a bottom sheet card whose text and picture depend on a mode number. Mode 0 uses the trial
 * texts and the trial background, and any other value uses the trial-over texts and a generic
 * background. The sheet is added through a transaction that tolerates state loss, forced to the
 * expanded state on each layout pass, and closed by its button. Dismissing it in mode 0 signs out
 * through the repository created in onCreate, so onCreate must run before any dismissal.
 */
package billing

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.databinding.FabCardDetailBinding
import app.dialog.SheetDialog
import app.repository.AuthRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication

class PremiumBottomSheetFragment(private val dialogMode: Int) : SheetDialog() {

    /**
     * The framework recreates fragments through this no-argument constructor, which always gives
     * mode 0, so a different mode passed to the primary constructor does not survive recreation.
     */
    constructor() : this(MODE_DEFAULT)

    private lateinit var authRepository: AuthRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast requires the application to be MyApplication and throws otherwise.
        authRepository = (context?.applicationContext as MyApplication).createDataSource()
    }

    private lateinit var binding: FabCardDetailBinding

    // Adds the sheet without failing when the manager's state is already saved
    override fun show(manager: FragmentManager, tag: String?) {
        // commitAllowingStateLoss avoids the exception a plain commit raises after state is saved.
        // Any IllegalStateException is swallowed, so the sheet may simply not appear.
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FabCardDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.fab.setOnClickListener(::handleDismissClick)
        binding.detailView.setText(
            if (dialogMode == MODE_DEFAULT) R.string.ad_startTrial_detail else R.string.ad_startTrialOver_detail
        )
        binding.subtitleView.setText(
            if (dialogMode == MODE_DEFAULT) R.string.ad_startTrial_title else R.string.ad_startTrialOver_title
        )
        binding.photo.setImageResource(
            if (dialogMode == MODE_DEFAULT) R.drawable.background_ad_trial else R.drawable.background_generic
        )

        requireDialog().window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        // The listener is never removed, so expandSheet runs on every global layout pass and keeps
        // the sheet expanded.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            expandSheet()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Only mode 0 signs out, and it does so on every dismissal, including back press or an
        // outside tap, not just the button.
        if (dialogMode == MODE_DEFAULT) {
            authRepository.signOut()
        }
    }

    private fun handleDismissClick(v: View) {
        dismiss()
    }

    private fun expandSheet() {
        val dialog = requireDialog()
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Clears the sheet container's background so only the inflated card's own background
        // shows.
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {
        private const val MODE_DEFAULT = 0
    }
}
