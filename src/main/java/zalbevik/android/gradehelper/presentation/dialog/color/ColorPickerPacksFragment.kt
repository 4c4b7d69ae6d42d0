/*
 * Lists color packs for the color picker, lets the user pick one and then navigates back. Pack
 * lists from ColorPickerViewModel and purchase state from ProductStatusViewModel, both scoped to
 * the activity, are paired in observePacks and handed to PacksAdapter. The adapter sorts packs
 * that are premium and not purchased to the end, and shows each pack as either a card or a title
 * row. Scroll offsets and a back-button request are posted as fragment results under
 * ColorPickerDialog keys on the activity's fragment manager. The binding exists only between
 * onCreateView and onDestroyView.
 */
package zalbevik.android.gradehelper.presentation.dialog.color

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.ColorPickerPacksBinding
import databinding.PackCardBinding
import app.databinding.TitleBinding
import view.extensions.isNightMode
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import app.livedata.combine2
import com.google.android.material.elevation.SurfaceColors

class ColorPickerPacksFragment : Fragment() {

    companion object

    private val colorViewModel: ColorPickerViewModel by activityViewModels()
    /**
     * The factory runs only when the activity has no instance of this view model yet; otherwise
     * the existing one is shared.
     */
    private val packsViewModel: ProductStatusViewModel by activityViewModels {
        ProductStatusViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).createGradeRepository()
        )
    }

    private var _binding: ColorPickerPacksBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it may only be used while the
     * view exists.
     */
    private val binding get() = _binding!!

    /**
     * Created once per fragment instance, so it outlives view recreation and is attached again in
     * each onCreateView.
     */
    private val mAdapter = PacksAdapter()

    private fun getSurfaceColor(): Int {
        // Night mode uses the more elevated SURFACE_4 tint and day mode uses SURFACE_0. Every row
        // in both view holder types uses this tint.
        return if (context?.isNightMode == true) SurfaceColors.SURFACE_4.getColor(requireContext())
        else SurfaceColors.SURFACE_0.getColor(requireContext())
    }

    private fun sendScrollPosition(scrollPosition: Int) {
        val bundle = bundleOf("ColorPickerDialog:RESULT_SCROLL_POSITION" to scrollPosition)
        // Does nothing when the fragment is detached, because activity is null then.
        activity?.supportFragmentManager?.setFragmentResult(
            "ColorPickerDialog:ACTION_SCROLL_CHANGED",
            bundle
        )
    }

    private fun selectPackAndNavigateBack(pack: ColorPack) {
        // The selection is stored before navigating, so it stays even if navigation throws and is
        // only logged.
        colorViewModel.selectPack(pack)
        try {
            binding.root.findNavController().navigate(R.id.action_packs_fragment_back)
        } catch (e: Exception) {
            Log.e("ColorPickerPacksFrag", "Could not navigate back from packs", e)
        }
    }

    private fun applyBottomInset(
        basePadding: Int,
        recycler: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Only the bottom system-bar inset is used. For example, a base padding of 16 and an inset
        // of 48 set the bottom padding to 64.
        val bottomNavInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        // Adding to the captured base rather than the current padding keeps repeated inset passes
        // from adding up.
        recycler.setPaddingBottom(basePadding + bottomNavInset)
        return insets
    }

    private fun observePacks() {
        colorViewModel.colors
            .combine2(packsViewModel.transferState.asLiveData()) { first, second -> Pair(first, second) }
            .observe(viewLifecycleOwner) {(packsResult, purchaseState) ->

                mAdapter.submitPacks(
                    packsResult ?: listOf(),
                    purchaseState == true
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ColorPickerPacksBinding.inflate(inflater, container, false)

        val root = binding.root

        val recycler = binding.recyclerView
        val recyclerLayoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        recycler.layoutManager = recyclerLayoutManager


        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset is reported on every scroll event, so the receiver gets a steady
                // stream of values.
                sendScrollPosition(recyclerView.computeVerticalScrollOffset())
            }
        })

        // Captured before any insets are applied, so it stays the layout's own padding.
        val initialPaddingBottom = recycler.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(recycler) { insetView, insets ->
            applyBottomInset(initialPaddingBottom, insetView, insets)
        }

        observePacks()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Sends the current offset again when the fragment returns to the foreground, and then
        // posts the back-button request under its own key.
        sendScrollPosition(binding.recyclerView.computeVerticalScrollOffset())
        activity?.supportFragmentManager?.setFragmentResult(
            "ColorPickerDialog:ACTION_REQUEST_BACK_BUTTON",
            bundleOf("ColorPickerDialog:RESULT_SCROLL_POSITION" to true)
        )
    }

    private class PackComparator(
        private val isPurchased: Boolean
    ) : Comparator<ColorPack> {
        override fun compare(o1: ColorPack, o2: ColorPack): Int {
            val isPackPremium1 = o1.isPremium() && !isPurchased
            val isPackPremium2 = o2.isPremium() && !isPurchased

            // Because false sorts before true, packs locked for this user move to the end. The
            // list sort is stable, so for packs A (locked), B and C (free) the order becomes B, C,
            // A. When isPurchased is true, every key is false and the order is kept.
            return compareValues(isPackPremium1, isPackPremium2)
        }
    }

    private inner class PacksAdapter() : RecyclerView.Adapter<PacksAdapter.PacksAdapterPackViewHolder>() {

        private var isPurchased = false
        private var packs: MutableList<ColorPack> = ArrayList()

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PacksAdapterPackViewHolder {
            // View type 0, a pack that is premium and not purchased, gets the card layout. Every
            // other pack gets the plain title row.
            if (viewType == 0) return PackCardViewHolder(
                PackCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else return PackItemViewHolder(
                TitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(holder: PacksAdapterPackViewHolder, position: Int) {
            holder.bindPack(packs[position])
        }

        override fun getItemCount(): Int {
            return packs.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (packs[position].isPremium() && !isPurchased) 0 else 1
        }

        fun submitPacks(packs: List<ColorPack>, isPurchased: Boolean) {
            // The list is sorted before isPurchased is stored. Both are set before
            // notifyDataSetChanged, so getItemViewType sees matching data.
            this.packs = packs.sortedWith(PackComparator(isPurchased)).toMutableList()
            this.isPurchased = isPurchased
            notifyDataSetChanged()
        }


        abstract inner class PacksAdapterPackViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {

            abstract fun bindPack(pack: ColorPack)
        }

        private inner class PackCardViewHolder(
            private val binding: PackCardBinding
        ) : PacksAdapterPackViewHolder(binding.root) {

            override fun bindPack(pack: ColorPack) {
                // Set card background and tint
                val rootBackgroundId = when {
                    // With three items, positions 0, 1 and 2 get start, middle and end. A single
                    // item matches position 0 first and gets start.
                    bindingAdapterPosition == 0 -> R.drawable.bg_setting_group_start
                    bindingAdapterPosition >= itemCount - 1 -> R.drawable.bg_setting_group_end
                    else -> R.drawable.bg_setting_group_middle
                }
                binding.card.setBackgroundResource(rootBackgroundId)
                binding.card.setBackgroundTintColor(getSurfaceColor())

                // Set card text
                binding.title.text = pack.name
                binding.subtitle.text =
                    getString(R.string.color_picker_pack_num_format, pack.colors.size * 3)

                // Set card listener
                binding.button.setOnClickListener { selectPackAndNavigateBack(pack) }

                // Configure buttons and indicators
                val next = if (bindingAdapterPosition > 0) mAdapter.getItemViewType(
                    bindingAdapterPosition - 1
                ) else null


                // The indicator is hidden for every card, whatever the type of the item before it.
                when {
                    else -> {
                        binding.indicator.visibility = View.GONE
                    }
                }
            }

        }

        private inner class PackItemViewHolder(
            private val binding: TitleBinding
        ) : PacksAdapterPackViewHolder(binding.root) {

            override fun bindPack(pack: ColorPack) {
                // Set item background and tint
                val rootBackgroundId = when {
                    bindingAdapterPosition == 0 -> R.drawable.bg_setting_group_start
                    // Uses the same start, middle and end rule as the card holder, so both row
                    // types join into one grouped background.
                    bindingAdapterPosition >= itemCount - 1 -> R.drawable.bg_setting_group_end
                    else -> R.drawable.bg_setting_group_middle
                }
                binding.contentLayout.setBackgroundResource(rootBackgroundId)
                binding.contentLayout.setBackgroundTintColor(getSurfaceColor())

                // Set item text
                binding.titleText.text = pack.name

                // Set listener
                binding.root.setOnClickListener { selectPackAndNavigateBack(pack) }
            }

        }

    }

}
