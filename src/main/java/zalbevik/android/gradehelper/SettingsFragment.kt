/*
 * Builds the settings screen: a fixed list of ten option rows, each opening a settings activity
 * chosen by its position, plus buttons for rating, feedback, about, website, beta and an info
 * sheet. onCreateView inflates the binding, adjusts paddings and hands the non-scrolling
 * RecyclerView an OptionsAdapter, which reports row taps to itemClickListener with the adapter
 * position. The two companion arrays are read in parallel by index, so their order must match each
 * other and the position cases in itemClickListener. Window insets are added onto paddings
 * captured once, and the background switches between two surface colors as the page scrolls.
 */
package zalbevik.android.gradehelper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.elevation.SurfaceColors
import databinding.FragmentSettingsBinding
import app.dialog.AboutDialog
import zalbevik.android.gradehelper.activity.HolidayManagerActivity
import zalbevik.android.gradehelper.backup.BackupActivity
import zalbevik.android.gradehelper.settings.AccountActivity
import zalbevik.android.gradehelper.settings.PlannersActivity
import zalbevik.android.gradehelper.settings.PreferenceActivity
import zalbevik.android.gradehelper.settings.TermSettingsActivity
import zalbevik.android.gradehelper.settings.ThemeChooserActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import view.extensions.StatusBarColorizer
import extensions.getDialogBehavior
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import kotlinx.coroutines.launch

class SettingsFragment : MainActivityFragment() {
    companion object {
        private val TAG: String = SettingsFragment::class.java.simpleName

        /**
         * Row titles by position; getItemCount returns this array's size, so it alone sets how
         * many rows exist.
         */
        private val titleResIds: Array<Int> = arrayOf(
            R.string.title_accounts,
            R.string.title_general_prefs,
            R.string.title_planners_prefs,
            R.string.title_notification_prefs,
            R.string.settings_timetable,
            R.string.title_terms,
            R.string.title_settings_holidays,
            R.string.backup_header,
            R.string.settings_visual_personalization,
            R.string.settings_cloud_sync
        )

        /**
         * Read with the same index as titleResIds, so it needs at least as many entries or
         * bindItem throws ArrayIndexOutOfBoundsException.
         */
        private val iconResIds: Array<Int> = arrayOf(
            R.drawable.ic_person_24px_outlined,
            R.drawable.ic_settings_24px_outlined,
            R.drawable.ic_dashboard_24px_outlined,
            R.drawable.ic_notifications_24px_outlined,
            R.drawable.ic_grade_24px_outlined,
            R.drawable.ic_event_24px_outlined,
            R.drawable.ic_beach_access_24px_outlined,
            R.drawable.ic_backup_24px_outlined,
            R.drawable.ic_palette_24px_outlined,
            R.drawable.ic_read_more_24px_outlined
        )
    }

    private var _binding: FragmentSettingsBinding? = null

    /**
     * Throws NullPointerException if read while _binding is null, which is the case before
     * onCreateView has run.
     */
    private val binding: FragmentSettingsBinding get() = _binding!!

    /**
     * Scoped to the activity, so fragments of the same activity share one instance; the factory
     * block runs only when the first instance is created, and the cast throws ClassCastException
     * if the application is not a MyApplication.
     */
    private val viewModel: ProductStatusViewModel by activityViewModels {
        val application = requireActivity().application
        val prefStore = (activity?.application as MyApplication).createGradeRepository()
        ProductStatusViewModelFactory(application, prefStore)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val root = binding.getRoot()

        // Both padding steps can run; when the layout is large and there is no start inset, the
        // second call replaces this value, so spacing_lx wins.
        if (isMainActivityLandscape()) {
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.l_container_margin_horizontal))
        }

        if (!isMainActivityLargeScreen()) {
            root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.spacing_lx))
        }

        binding.recyclerView.setAdapter(OptionsAdapter(this.itemClickListener))
        // The item count never changes after creation, since it comes from a fixed array.
        binding.recyclerView.setHasFixedSize(true)
        // Vertical scrolling is turned off so the list lays out all rows and the surrounding
        // NestedScrollView scrolls the whole page.
        binding.recyclerView.setLayoutManager(object : LinearLayoutManager(this.activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })

        binding.btnRate.setOnClickListener(this::openPlayStore)
        // Sends an ACTION_SENDTO intent with the URI built by AboutDialog.buildFeedbackUri,
        // wrapped in a chooser titled with send_feedback.
        binding.btnFeedback.setOnClickListener(fun(view: View) {
            val feedbackEmailIntent = Intent(Intent.ACTION_SENDTO)
            feedbackEmailIntent.setData(AboutDialog.buildFeedbackUri(requireContext()).toUri())
            startActivity(
                Intent.createChooser(
                    feedbackEmailIntent,
                    getString(R.string.send_feedback)
                )
            )
        })
        binding.btnAbout.setOnClickListener(this::showSupportDialog)
        binding.btnWebsite.setOnClickListener(this::openSchoolPlanner)
        binding.btnBeta.setOnClickListener(this::showBetaDialog)
        binding.btnInfoSheet.setOnClickListener(this::openInfoSheet)

        // Runs on every scroll change: scrollY of 0 gives surface 0, any other offset gives
        // surface 2, so colorTransition is called repeatedly while scrolling.
        if (!shouldShowLandscapeOrNotLargeScreen()) {
            binding.scrollView.setOnScrollChangeListener(fun(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (scrollY == 0) {
                    root.colorTransition(getSurface0Color())
                } else {
                    root.colorTransition(getSurface2Color())
                }
            })
        }

        // Captured before the listener so each inset pass adds to the original padding instead of
        // stacking; with a top padding of 16 px and a 24 px status bar, every pass sets 40, never
        // 64.
        val paddingTop: Int = root.paddingTop
        val paddingBottom: Int = binding.content.paddingBottom
        val paddingLeft: Int = binding.content.paddingLeft
        val paddingRight: Int = binding.content.paddingRight

        // Add system bar and display cutout insets to the initial paddings
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            view.setPaddingTop(paddingTop + systemBars.top)
            binding.content.setPaddingBottom(paddingBottom + systemBars.bottom)
            binding.content.setPaddingLeft(paddingLeft + cutout.left)
            binding.content.setPaddingRight(paddingRight + cutout.right)
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Starts at surface 0, the same color the scroll listener uses at scrollY 0.
        root.setBackgroundColor(getSurface0Color())
        binding.content.setBackgroundColor(getSurface0Color())

        return root
    }

    private fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Positions follow the companion arrays; PreferenceActivity serves four rows, told apart by
     * the "Type" extra (position 1 gives 0, 3 gives 1, 4 gives 2, 9 gives 4). Any other position,
     * including -1, falls to the empty else branch.
     */
    private val itemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        when (position) {
            0 -> launchActivity(Intent(this.activity, AccountActivity::class.java))
            1 -> {
                val intent: Intent = Intent(this.activity, PreferenceActivity::class.java)
                intent.putExtra("Type", 0)
                launchActivity(intent)
            }

            2 -> launchActivity(Intent(this.activity, PlannersActivity::class.java))
            3 -> {
                val intent: Intent = Intent(this.activity, PreferenceActivity::class.java)
                intent.putExtra("Type", 1)
                launchActivity(intent)
            }

            4 -> {
                val intent: Intent = Intent(this.activity, PreferenceActivity::class.java)
                intent.putExtra("Type", 2)
                launchActivity(intent)
            }

            5 -> launchActivity(Intent(this.activity, TermSettingsActivity::class.java))
            6 -> launchActivity(Intent(this.activity, HolidayManagerActivity::class.java))
            7 -> launchActivity(Intent(this.activity, BackupActivity::class.java))
            8 -> launchActivity(
                Intent(
                    this.activity,
                    ThemeChooserActivity::class.java
                )
            )

            9 -> {
                val intent: Intent = Intent(this.activity, PreferenceActivity::class.java)
                intent.putExtra("Type", 4)
                launchActivity(intent)
            }

            else -> {}
        }
    }

    /**
     * If no app handles the market URI, the ActivityNotFoundException is logged instead of
     * crashing the fragment.
     */
    private fun openPlayStore(view: View) {
        val intent = Intent(
            Intent.ACTION_VIEW, "market://details?id=zalbevik.android.gradehelper".toUri()
        )
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Could not launch Google Play.", e)
        }
    }

    private fun showSupportDialog(view: View) {
        val context: Context = requireContext()
        AboutDialog.create(context, getDialogBehavior(requireActivity())).show()
    }

    /**
     * A yes/no dialog: only the positive button has a callback, which opens the Play testing page
     * and logs if no app can handle it.
     */
    private fun showBetaDialog(view: View) {
        val context: Context = requireContext()
        val dialog = MaterialDialog(
            context,
            getDialogBehavior(requireActivity())
        )
        dialog.title(R.string.beta)
        dialog.message(R.string.beta_details)
        dialog.negativeButton(R.string.no)
        dialog.positiveButton(
            R.string.yes,
            null,
            fun(dialog: MaterialDialog) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/apps/testing/zalbevik.android.gradehelper".toUri()
                )
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "Could not launch Google Play.", e)
                }

                return
            })
        // Corner radius is taken from the dialog_corner_radius dimension.
        dialog.cornerRadius(null, R.dimen.dialog_corner_radius)
        dialog.show()
    }

    /**
     * Launched in the fragment's lifecycleScope, so the coroutine is cancelled with the fragment's
     * lifecycle; a true fetchStatus result opens the site in a Custom Tab, otherwise the info
     * sheet is shown when the host is a MainActivity and nothing happens otherwise.
     */
    private fun openSchoolPlanner(view: View) {
        lifecycleScope.launch {
            if (viewModel.fetchStatus()) {
                val intent = CustomTabsIntent.Builder().build()
                intent.launchUrl(requireContext(), "https://schoolplanner.io".toUri())
            } else {
                (activity as? MainActivity)?.showInfoSheet()
            }
        }
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    private fun openInfoSheet(view: View) {
        (activity as? MainActivity)?.showInfoSheet()
    }

    /**
     * Resolved from the current context's theme each call; requireContext throws if the fragment
     * is not attached.
     */
    private fun getSurface0Color(): Int {
        return SurfaceColors.SURFACE_0.getColor(this.requireContext())
    }

    private fun getSurface2Color(): Int {
        return SurfaceColors.SURFACE_2.getColor(this.requireContext())
    }

    /**
     * Runs on every resume, so the status bar color is set again whenever the fragment returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            StatusBarColorizer.colorize(
                it,
                true,
                getSurface0Color()
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Looks up the title and icon views once per inflated row, so binding does not search the view
     * tree again.
     */
    private class OptionViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.title)
        val iconView: ImageView = v.findViewById(R.id.icon)
    }

    private class OptionsAdapter(
        private val listener: AdapterView.OnItemClickListener
    ) : RecyclerView.Adapter<OptionViewHolder>() {
        /**
         * Title and icon come from the same index; the click listener is replaced on each bind.
         */
        private fun bindItem(holder: OptionViewHolder, pos: Int) {
            holder.titleView.setText(titleResIds.get(pos))
            holder.iconView.setImageResource(iconResIds.get(pos))
            // Reads getAdapterPosition at click time rather than the bound pos, so it reports the
            // holder's current position; the parent argument is null and the id is 0, so the
            // listener must rely on the position only.
            holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
                listener.onItemClick(
                    null,
                    holder.itemView,
                    holder.getAdapterPosition(),
                    0
                )
            })
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): OptionViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_settings, parent, false)
            return OptionViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Must not exceed iconResIds.size, since bindItem indexes both arrays up to this
            // count.
            return titleResIds.size
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            bindItem(holder, position)
        }
    }
}
