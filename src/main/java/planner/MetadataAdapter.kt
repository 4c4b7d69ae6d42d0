/*
 * Shows an event's attached fields as a RecyclerView list of URL, image and PDF rows.
 * submitMetadata turns EventFields into Metadata variants and hands them to an AsyncListDiffer,
 * whose current list drives item count, view type and binding. onCreateViewHolder picks a binding
 * and holder from the viewType, and onBindViewHolder casts the item at that position to the
 * variant its holder expects. Clicks and long clicks on every row report the underlying EventField
 * through the shared onItemClick and onItemLongClick callbacks. PDF rows load thumbnails in a
 * coroutine that is cancelled on rebind and on recycling.
 */
package planner

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import databinding.ImageItemBinding
import databinding.PdfItemBinding
import app.databinding.TextItemBinding
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.realm.EventField
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.loadThumbnail

class MetadataAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional listeners set by the owner; when null, taps do nothing, while long presses are
     * still reported as consumed.
     */
    var onItemClick: ((EventField) -> Unit)? = null
    var onItemLongClick: ((EventField) -> Unit)? = null

    /**
     * Diffs each submitted list against the previous one and publishes it as currentList; every
     * read of rows in this adapter goes through it.
     */
    private val differ = AsyncListDiffer<Metadata>(this, MetadataDiffCallback())

    /**
     * Groups fields by type rather than keeping input order: all URLs first, then images, then
     * PDFs, and fields of any other type are dropped. For example [IMAGE a, URL b, PDF c] becomes
     * [URL b, IMAGE a, PDF c].
     */
    fun submitMetadata(list: List<EventField>) {
        val metadataList = ArrayList<Metadata>()
        list.filter { it.type == EventField.Type.URL }.map { Metadata.MetadataURL(it) }
            .let { metadataList.addAll(it) }
        list.filter { it.type == EventField.Type.IMAGE }.map { Metadata.MetadataImage(it) }
            .let { metadataList.addAll(it) }
        list.filter { it.type == EventField.Type.PDF }.map { Metadata.MetadataPDF(it) }
            .let { metadataList.addAll(it) }

        differ.submitList(metadataList)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemViewType(position: Int): Int {
        // Falls back to 1, the image layout, when the position is outside the current list.
        return differ.currentList.getOrNull(position)?.viewType ?: 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on the item at this position having the same viewType that created the
        // holder; each holder class matches exactly one viewType.
        when (holder) {
            is UrlViewHolder -> holder.bind(differ.currentList[position] as Metadata.MetadataURL)
            is ImageViewHolder -> holder.bind(differ.currentList[position] as Metadata.MetadataImage)
            is PdfViewHolder -> holder.bind(differ.currentList[position] as Metadata.MetadataPDF)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.run { LayoutInflater.from(this) }
        // These numbers must match the viewType values fixed in Metadata; any other value throws.
        when (viewType) {
            0 -> {
                val binding = TextItemBinding.inflate(layoutInflater, parent, false)
                return UrlViewHolder(binding)
            }
            1 -> {
                val binding = ImageItemBinding.inflate(layoutInflater, parent, false)
                return ImageViewHolder(binding)
            }
            2 -> {
                val binding = PdfItemBinding.inflate(layoutInflater, parent, false)
                return PdfViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Stops a pending PDF thumbnail load so a recycled holder does not keep working for a row
        // it no longer shows.
        if (holder is PdfViewHolder) holder.cancelLoad()
    }

    private inner class UrlViewHolder(
        private val binding: TextItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(metadata: Metadata.MetadataURL) {
            binding.label.text = metadata.item.value
            binding.label.setOnClickListener { onUrlClick(metadata) }
            binding.label.setOnLongClickListener { onUrlLongClick(metadata) }
        }

        private fun onUrlClick(metadata: Metadata.MetadataURL) {
            onItemClick?.invoke(metadata.item)
        }

        private fun onUrlLongClick(metadata: Metadata.MetadataURL): Boolean {
            onItemLongClick?.invoke(metadata.item)
            return true
        }
    }

    inner class PdfViewHolder(
        private val binding: PdfItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The thumbnail load currently running for this holder, replaced on every bind.
         */
        private var loadJob: Job? = null

        fun bind(metadata: Metadata.MetadataPDF) {
            // The field value is a file name resolved inside ImageFileStore's directory; the title
            // shows only the last path segment.
            val file = ImageFileStore.getDirectory(context)
            val imageFile = File(file, metadata.item.value)

            binding.preview.setOnClickListener { onPdfClick(metadata) }
            binding.preview.setOnLongClickListener { onPdfLongClick(metadata) }

            binding.title.text = imageFile.name

            // Cancel previous job if any
            loadJob?.cancel()

            // Clears the previous thumbnail so a reused holder does not show another row's preview
            // while loading.
            binding.preview.setImageDrawable(null)
            // Runs on the main thread and switches to IO only for loadThumbnail; the scope is tied
            // to no lifecycle, so cancellation comes only from bind and cancelLoad.
            loadJob = CoroutineScope(Dispatchers.Main).launch {
                val bitmap = withContext(Dispatchers.IO) { loadThumbnail(context, Uri.fromFile(imageFile)) }
                // adapterPosition is NO_POSITION when the holder is no longer bound to an adapter
                // item, and the loaded bitmap is then discarded.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@launch

                // The holder may have been rebound to another item while loading
                val currentMetadata = differ.currentList.getOrNull(position)
                // Data class equality compares the wrapped EventField, so an equal field at the
                // same position still counts as current.
                if (metadata != currentMetadata) return@launch

                // A null bitmap leaves the preview empty, as cleared above.
                bitmap?.let {
                    Glide.with(binding.preview)
                        .load(bitmap)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(binding.preview)
                }
            }
        }

        fun cancelLoad() {
            loadJob?.cancel()
        }

        private fun onPdfClick(metadata: Metadata.MetadataPDF) {
            onItemClick?.invoke(metadata.item)
        }

        private fun onPdfLongClick(metadata: Metadata.MetadataPDF): Boolean {
            onItemLongClick?.invoke(metadata.item)
            return true
        }
    }

    private inner class ImageViewHolder(
        private val binding: ImageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(metadata: Metadata.MetadataImage) {
            val file = ImageFileStore.getDirectory(context)
            val imageFile = java.io.File(file, metadata.item.value)

            val imageView = binding.image
            binding.image.setOnClickListener { onImageClick(metadata, it) }
            binding.image.setOnLongClickListener { onImageLongClick(metadata, it) }
            // Loading into the view makes Glide clear any earlier request on that view, so unlike
            // PDF rows no manual cancellation is needed here.
            Glide.with(imageView)
                .load(imageFile)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        private fun onImageClick(metadata: Metadata.MetadataImage, view: View) {
            onItemClick?.invoke(metadata.item)
        }

        private fun onImageLongClick(metadata: Metadata.MetadataImage, view: View): Boolean {
            onItemLongClick?.invoke(metadata.item)
            return true
        }
    }

    companion object
}
