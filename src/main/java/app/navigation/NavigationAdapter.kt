/*
 * Builds the navigation drawer's rows from NavigationMenu and shows them in a RecyclerView.
 * updateSelection flattens a fresh menu and wraps every item in a NavigationEntry with its
 * selected flag. It hands that list to an AsyncListDiffer, which compares it with the old list
 * through DiffCallback and then updates the rows. getItemViewType sends divider entries to type 3
 * and all others to type 1, and onCreateViewHolder inflates the matching holder. bindHolder fills
 * item rows with title, icon, click handling and selected or unselected styling, and clicks go to
 * the nullable listener.
 */
package app.navigation

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemNavigationBinding
import app.databinding.SectionBinding
import listener.NavigationListener
import app.livedata.ThemeUtils
import kotlin.math.roundToInt
import zalbevik.android.gradehelper.R

class NavigationAdapter(private val context: Context) : RecyclerView.Adapter<NavigationAdapter.BaseViewHolder>()
{
    companion object
    /**
     * Tells the differ which old and new entries are the same row and whether a row's shown
     * content changed.
     */
    private inner class DiffCallback : DiffUtil.ItemCallback<NavigationEntry>()
    {
        override fun areContentsTheSame(oldItem: NavigationEntry, newItem: NavigationEntry): Boolean
        {
            return contentsMatch(oldItem, newItem)
        }
        /**
         * Two rows count as the same only when their navigationItem values are equal, which
         * NavigationItem.equals decides by class, identifier and icon. Dividers never count as the
         * same, so each new list's dividers are removed and inserted again rather than kept.
         */
        override fun areItemsTheSame(oldItem: NavigationEntry, newItem: NavigationEntry): Boolean
        {
            return itemsMatch(oldItem, newItem)
        }
        private fun itemsMatch(oldItem: NavigationEntry, newItem: NavigationEntry): Boolean {
            if (oldItem.navigationItem != newItem.navigationItem) {
                return false
            }

            return oldItem.navigationItem !is NavigationDivider
        }
        /**
         * Content is equal only when both the item and isSelected match. Moving the selection from
         * HOME to GRADES therefore rebinds just those two rows.
         */
        private fun contentsMatch(oldItem: NavigationEntry, newItem: NavigationEntry): Boolean
        {
            if (oldItem.navigationItem is NavigationDivider && newItem.navigationItem is NavigationDivider)
            {
                return true
            }

            return oldItem.navigationItem == newItem.navigationItem &&
                    oldItem.isSelected == newItem.isSelected
        }
    }
    /**
     * Common holder type; divider rows use it directly because they have nothing to bind.
     */
    open class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)
    private class SectionViewHolder(
        private val binding: SectionBinding
    ) : BaseViewHolder(binding.root)
    {
        /**
         * The divider shows only when the holder sits below position 0. At position 0, or -1 while
         * unbound, it is GONE.
         */
        fun updateVisibility()
        {
            val visibility = if (bindingAdapterPosition > 0) View.VISIBLE else View.GONE
            binding.divider.visibility = visibility
        }
    }
    /**
     * One list row: a menu item plus whether it is the current destination; the generated equality
     * compares both fields.
     */
    data class NavigationEntry(
        val navigationItem: NavigationItem,
        val isSelected: Boolean
    )
    {
        /**
         * Replaces the data class's default text so the output starts with "Item(".
         */
        override fun toString(): String
        {
            return "Item(navigationItem=$navigationItem, isSelected=$isSelected)"
        }
    }
    private inner class ItemViewHolder(
        private val binding: ItemNavigationBinding
    ) : BaseViewHolder(binding.root)
    {
        private fun onItemClick(adapter: NavigationAdapter, identifier: NavigationIdentifier, view: View)
        {
            adapter.listener?.onSelected(identifier)
        }
        /**
         * Holders are recycled, so every bind must overwrite each property an earlier row may have
         * set. The null-icon branch clears an image left over from a previous item.
         */
        fun bind(item: NavigationEntry)
        {
            val identifier = item.navigationItem.identifier
            val iconRes = item.navigationItem.iconRes

            binding.title.setText(identifier.titleRes)

            if (iconRes != null)
            {
                binding.icon.setImageResource(iconRes)
            }
            else
            {
                binding.icon.setImageDrawable(null)
                binding.icon.setBackgroundColor(Color.TRANSPARENT)
            }

            // The listener is set again on each bind, so a recycled row reports the identifier of
            // the item it shows now.
            itemView.setOnClickListener { view -> onItemClick(this@NavigationAdapter, identifier, view) }

            applyStyle(item.isSelected)
        }
        /**
         * Selected rows take a drawable resource and colorOnSecondaryContainer for text and icon.
         * Other rows get a newly built ripple background and colorOnSurfaceVariant for both.
         */
        private fun applyStyle(selected: Boolean)
        {
            if (selected)
            {
                val selectedIconColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSecondaryContainer)

                itemView.setBackgroundResource(R.drawable.nav_item_selected_background)
                binding.title.setTextColor(ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSecondaryContainer))

                applyIconTint(selectedIconColor)
            }
            else
            {
                val iconColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurfaceVariant)

                itemView.background = buildItemBackground()
                binding.title.setTextColor(iconColor)

                applyIconTint(iconColor)
            }
        }
        /**
         * Tints the icon with one color that is the same in every view state.
         */
        private fun applyIconTint(color: Int)
        {
            val colorStateList = ColorStateList.valueOf(color)

            ImageViewCompat.setImageTintList(binding.icon, colorStateList)
        }
    }
    /**
     * Gets onSelected with the clicked row's identifier; while it is null, clicks do nothing.
     */
    var listener: NavigationListener? = null
    /**
     * Holds the shown list. getItemCount, getItemViewType and bindHolder all read
     * differ.currentList, so the adapter keeps no copy of its own.
     */
    private val differ = AsyncListDiffer(this, DiffCallback())
    /**
     * A new drawable is made on each call, so rows never share one drawable's state. Dips become
     * pixels by screen density: at density 2.0 the 12dp inset is 24px on the left and right, and
     * the 28dp radius is 56px. The ripple has no mask layer, so it is masked by the inset rounded
     * shape beneath it.
     */
    private fun buildItemBackground(): Drawable
    {
        val displayMetrics = context.resources.displayMetrics

        val rippleColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorControlHighlight)

        val horizontalInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, displayMetrics)
        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, displayMetrics)

        // RoundRectShape takes eight values, an x and a y radius for each corner, so all four
        // corners get the same radius; null inset and inner radii give a solid shape.
        val radii = floatArrayOf(
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius
        )

        val shape = RoundRectShape(radii, null, null)

        val background = ShapeDrawable(shape)
        background.paint.color = Color.WHITE
        val insetBackground = InsetDrawable(background, horizontalInset.roundToInt(), 0, horizontalInset.roundToInt(), 0)

        val rippleDrawable = RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            null,
            insetBackground
        )

        return rippleDrawable
    }
    /**
     * Type 2 inflates a section, type 3 a plain divider layout, and any other type an item row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder
    {
        val inflater = LayoutInflater.from(parent.context)

        // 2: section, 3: divider, anything else: navigation item
        return when (viewType)
        {
            2 ->
            {
                val binding: SectionBinding = SectionBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )

                SectionViewHolder(binding)
            }

            3 ->
            {
                val view = inflater.inflate(R.layout.navigation_divider, parent, false)

                BaseViewHolder(view)
            }

            else ->
            {
                val binding: ItemNavigationBinding = ItemNavigationBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )

                ItemViewHolder(binding)
            }
        }
    }
    /**
     * Works by holder class: item rows get their entry and sections update their divider. Plain
     * divider holders match neither branch and are left unchanged.
     */
    fun bindHolder(holder: BaseViewHolder, position: Int)
    {
        when (holder)
        {
            is ItemViewHolder ->
                holder.bind(differ.currentList[position])

            is SectionViewHolder ->
                holder.updateVisibility()
        }
    }
    override fun getItemCount(): Int
    {
        return differ.currentList.size
    }
    /**
     * getOrNull makes a position outside the list give type 1 instead of throwing.
     */
    override fun getItemViewType(position: Int): Int
    {
        val item = differ.currentList.getOrNull(position)

        return if (item?.navigationItem is NavigationDivider)
        {
            3
        }
        else
        {
            1
        }
    }
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int)
    {
        bindHolder(holder, position)
    }
    /**
     * Rebuilds the whole list each time. For example, GRADES with premium false gives 15 entries,
     * and only the GRADES entry is selected. NONE matches no item, so then nothing is selected.
     * The differ's list changes only after diffing finishes, not when this returns.
     */
    fun updateSelection(selectedNavigationIdentifier: NavigationIdentifier, premium: Boolean)
    {
        val entries = NavigationMenu.build(premium)
            .flatten
            .map { item ->
                NavigationEntry(
                    navigationItem = item,
                    isSelected = item.identifier == selectedNavigationIdentifier
                )
            }

        differ.submitList(entries)
    }
}
