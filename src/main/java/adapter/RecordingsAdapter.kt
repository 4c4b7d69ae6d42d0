package adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemRecordingBinding
import listeners.OnItemClickListener
import view.extensions.StringUtils
import java.io.File

/**
 * The audio recordings (.mp3 files) of a folder, newest first. Each recording is a Bundle with its
 * name without the extension ("Filename") and its last change in epoch milliseconds
 * ("LastModified"). A tap on a row plays it through [itemClickListener]; its menu button asks
 * [listener] for the recording's menu. [onSizeChanged] hears the count after each redraw.
 */
class RecordingsAdapter(
    private val context: Context,
    private val itemClickListener: OnItemClickListener,
    private val listener: Listener,
    private val onSizeChanged: (Int) -> Unit,
) : RecyclerView.Adapter<RecordingsAdapter.ViewHolder>() {

    interface Listener {
        fun showRecordingMenu(position: Int)
    }

    class ViewHolder(val binding: ItemRecordingBinding) : RecyclerView.ViewHolder(binding.root)

    private var folder: File? = null
    private val recordings = mutableListOf<Bundle>()

    /** Reads the recordings of the folder at [path]; [notify] also redraws the list and reports its size. */
    fun load(path: String, notify: Boolean) {
        folder = File(path)
        recordings.clear()
        folder?.listFiles { file -> file.isFile && file.name.endsWith(".mp3") }
            ?.sortedByDescending { it.lastModified() }
            ?.mapTo(recordings) {
                bundleOf("Filename" to it.nameWithoutExtension, "LastModified" to it.lastModified().toString())
            }
        if (notify) {
            notifyDataSetChanged()
            onSizeChanged(recordings.size)
        }
    }

    /** Reads the folder again, so added, renamed and deleted files show. */
    fun refresh() {
        folder?.let { load(it.path, true) }
    }

    fun getRecording(position: Int): Bundle? = recordings.getOrNull(position)

    override fun getItemCount(): Int = recordings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemRecordingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recording = recordings[position]
        holder.binding.nameText.text = recording.getString("Filename")
        holder.binding.dateText.text = StringUtils.format(recording.getString("LastModified", "-"))
        holder.binding.root.setOnClickListener {
            getRecording(holder.bindingAdapterPosition)?.let { itemClickListener.onItemClick(it) }
        }
        holder.binding.menuButton.setOnClickListener {
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                listener.showRecordingMenu(holder.bindingAdapterPosition)
            }
        }
    }
}
