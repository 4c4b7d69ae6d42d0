/*
 * Shows a list of image fields as cropped, rounded thumbnails in a RecyclerView, with an optional
 * "add" tile and "action" tile in front of them. Callers pass fields or files to submitMetadata or
 * submitFiles. Those calls build a list of MetadataItem rows, and AsyncListDiffer compares it with
 * the current rows. getItemViewType and onCreateViewHolder then pick one of three holders, and
 * each holder sends taps to the listener. The one-argument constructor installs a FileListener,
 * which turns a tapped field back into a File, and setOpenListener and setDeleteListener only have
 * an effect with that listener.
 */
package zalbevik.android.gradehelper.metadata

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CardImageBinding
import app.databinding.ConstraintOnlyBinding
import app.databinding.ConstraintRootBinding
import com.bumptech.glide.Glide
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.EventField
import java.io.File
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import view.extensions.DimensionUtil
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * showAddItems decides whether the two tiles come before the pictures, and listener receives every
 * tap, with a null listener making taps do nothing.
 */
class MetadataAdapter(
    private val context: Context,
    private val showAddItems: Boolean,
    private val listener: MetadataListener?
) : RecyclerView.Adapter<MetadataAdapter.BaseViewHolder>() {

    /**
     * Every callback except onItemClicked has an empty default, so an implementer only has to
     * handle taps on pictures.
     */
    interface MetadataListener {
        fun onAddClicked() = Unit
        fun onActionClicked() = Unit
        fun onItemClicked(metadata: EventField)
        fun onItemLongClicked(metadata: EventField) = Unit
    }

    /**
     * The differ's currentList is what the count, view type and binding methods all read, so rows
     * change only once a submitted list has been applied.
     */
    private val differ = AsyncListDiffer(this, MetadataDiffCallback())
    private val imageLoader = CenterCrop()
    /**
     * The 12 dp corner size is converted to pixels once and reused for every thumbnail load.
     */
    private val roundedCorners = RoundedCorners(DimensionUtil.dpToPx(12))
    private var countListener: ((Int) -> Unit)? = null

    // View types: 0 = image, 1 = add item, 2 = action item
    private class MetadataItem {
        /**
         * This is null only for the two shared tile items, and viewType is fixed by whichever
         * constructor built the item.
         */
        val metadata: EventField?
        val viewType: Int

        companion object {
            /**
             * The tiles are single shared instances with no field, so the diff callback matches
             * them by view type alone.
             */
            val ADD_ITEM = MetadataItem(1)
            val ACTION_ITEM = MetadataItem(2)
        }

        constructor(metadata: EventField) {
            this.metadata = metadata
            this.viewType = 0
        }

        private constructor(viewType: Int) {
            this.metadata = null
            this.viewType = viewType
        }
    }

    /**
     * The eight radii are x and y pairs for the four corners, and with no inner shape the
     * rectangle is filled solid with colorPrimaryContainer. A colorOnPrimary ripple is drawn over
     * it.
     */
    private fun createItemBackground(): Drawable {
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12F,
            context.resources.displayMetrics
        )
        val outerRadii = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius
        )
        val shape = RoundRectShape(outerRadii, null, null)
        val drawable = ShapeDrawable(shape)
        drawable.paint.color = ThemeUtils.resolveThemeAttribute(
            context,
            R.attr.colorPrimaryContainer
        )
        val mask = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnPrimary)
        return RippleDrawable(ColorStateList.valueOf(mask), drawable, null)
    }

    /**
     * Like the add tile background, but the fill comes from colorSecondaryContainer and the ripple
     * colour is a fixed color resource, not a theme attribute.
     */
    private fun createActionBackground(): Drawable {
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12F,
            context.resources.displayMetrics
        )
        val outerRadii = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius
        )
        val shape = RoundRectShape(outerRadii, null, null)
        val drawable = ShapeDrawable(shape)
        drawable.paint.color = ThemeUtils.resolveThemeAttribute(
            context,
            R.attr.colorSecondaryContainer
        )
        val mask = ContextCompat.getColor(context, R.color.md_theme_onSecondary)
        return RippleDrawable(ColorStateList.valueOf(mask), drawable, null)
    }

    /** The file list form (ImageMetadataActivity): pictures in the attachments folder, no add items. */
    constructor(context: Context) : this(context, false, FileListener(context))

    /** Hands a clicked or long-pressed picture on as its file in the attachments folder. */
    private class FileListener(private val context: Context) : MetadataListener {
        var open: ((File) -> Unit)? = null
        var delete: ((File) -> Unit)? = null
        // The field's value is taken as a file name inside ImageFileStore.directory.
        private fun file(metadata: EventField) = File(ImageFileStore.directory(context), metadata.value)
        override fun onItemClicked(metadata: EventField) { open?.invoke(file(metadata)) }
        override fun onItemLongClicked(metadata: EventField) { delete?.invoke(file(metadata)) }
    }

    /**
     * If the adapter was built with a different listener, the safe cast yields null and the
     * callback is dropped.
     */
    fun setOpenListener(listener: (File) -> Unit) { (this.listener as? FileListener)?.open = listener }

    fun setDeleteListener(listener: (File) -> Unit) { (this.listener as? FileListener)?.delete = listener }

    /** Lists the given files (each in the attachments folder) as pictures. */
    fun submitFiles(files: List<File>) = submitMetadata(files.map { EventField(EventField.Type.IMAGE, it.name) })

    fun setCountListener(listener: (Int) -> Unit) {
        countListener = listener
    }

    /**
     * The tiles go first, so with showAddItems they sit at positions 0 and 1. Fields that are not
     * IMAGE are dropped. The count passed on is metadata.size, so 3 fields holding 2 images with
     * tiles shown gives 4 rows but a count of 3. It is called right after submitList returns.
     */
    fun submitMetadata(metadata: List<EventField>) {
        val items = buildList {
            if (showAddItems) {
                add(MetadataItem.ADD_ITEM)
                add(MetadataItem.ACTION_ITEM)
            }
            val images = metadata.filter { it.type == EventField.Type.IMAGE }
            addAll(images.map { MetadataItem(it) })
        }
        differ.submitList(items)
        countListener?.invoke(metadata.size)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemViewType(position: Int): Int {
        // A position outside the current list falls back to 0, the image type.
        return differ.currentList.getOrNull(position)?.viewType ?: 0
    }

    /**
     * Only image rows bind per position, because the tile holders set their background and click
     * handler once in init.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            val item = differ.currentList[position]
            holder.bind(item)
        }
    }

    /**
     * 1 and 2 are the tile types, and any other value, including 0, inflates an image card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            1 -> {
                val binding = ConstraintOnlyBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                AddViewHolder(binding)
            }

            2 -> {
                val binding = ConstraintRootBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ActionViewHolder(binding)
            }

            else -> {
                val binding = CardImageBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ImageViewHolder(binding)
            }
        }
    }

    /**
     * Both callbacks apply the same rule: rows of different view types never match, tiles of the
     * same type always match, and image rows match when their EventField values are equal.
     */
    private inner class MetadataDiffCallback : DiffUtil.ItemCallback<MetadataItem>() {
        override fun areItemsTheSame(
            oldItem: MetadataItem,
            newItem: MetadataItem
        ): Boolean = sameContents(oldItem, newItem)

        override fun areContentsTheSame(
            oldItem: MetadataItem,
            newItem: MetadataItem
        ): Boolean = sameItem(oldItem, newItem)

        private fun sameContents(a: MetadataItem, b: MetadataItem): Boolean {
            if (a.viewType != b.viewType) return false
            return when (a.viewType) {
                1, 2 -> true
                else -> a.metadata == b.metadata
            }
        }

        private fun sameItem(a: MetadataItem, b: MetadataItem): Boolean {
            if (a.viewType != b.viewType) return false
            return when (a.viewType) {
                1, 2 -> true
                else -> a.metadata == b.metadata
            }
        }
    }

    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class ImageViewHolder(
        private val binding: CardImageBinding,
    ) : BaseViewHolder(binding.root) {
        fun bind(item: MetadataItem) {
            val directory = ImageFileStore.directory(context)
            // For a tile item metadata is null, so file becomes null.
            val file = if (item.metadata?.type == EventField.Type.IMAGE) {
                File(
                    directory,
                    item.metadata.value
                )
            } else {
                null
            }
            // With no file the previous thumbnail is cleared, so a recycled holder does not keep
            // showing an old picture.
            if (file == null) {
                binding.imageView.setImageDrawable(null)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                return
            }

            // DiskCacheStrategy.NONE keeps Glide from writing this load to its disk cache. The
            // transforms run in order: center crop first, then 12 dp rounded corners.
            Glide.with(context)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(imageLoader, roundedCorners)
                .into(binding.imageView)

            binding.card.setOnClickListener {
                item.metadata?.let { listener?.onItemClicked(it) }
            }
            // Returning true consumes the long press, so no click is fired after it.
            binding.card.setOnLongClickListener {
                item.metadata?.let { listener?.onItemLongClicked(it) }
                true
            }
        }
    }

    private inner class ActionViewHolder(binding: ConstraintRootBinding) :
        BaseViewHolder(binding.root) {
        init {
            // Each action holder gets its own background drawable, built from the adapter's
            // context.
            itemView.background = createActionBackground()
            itemView.setOnClickListener { listener?.onActionClicked() }
        }
    }

    private inner class AddViewHolder(binding: ConstraintOnlyBinding) :
        BaseViewHolder(binding.root) {
        init {
            // Taps on the add tile go to onAddClicked, which does nothing unless the listener
            // overrides it.
            itemView.background = createItemBackground()
            itemView.setOnClickListener { listener?.onAddClicked() }
        }
    }
}
