/*
 * Shows a sheet listing the actions available on one event and reports the chosen action back to
 * the caller. The host calls setActionListener and showEvent, and both forward to a lazily created
 * ActionAdapter. The adapter builds its rows from the event's type, completion and archive state,
 * and onCreateView attaches that same adapter to the RecyclerView. Tapping a row dismisses the
 * sheet and then passes the stored event and the row's EventAction to the listener. Because the
 * adapter does not depend on the view, showEvent can be called before the view exists.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RecyclerContainerBinding
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import view.extensions.setPaddingBottom

class EventActionsSheet : SheetDialog() {

    /**
     * One row of the sheet: the title string, the icon drawable and the action reported when the
     * row is tapped.
     */
    private class ActionItem(
            @StringRes val titleRes: Int,
            @DrawableRes val iconRes: Int,
            val action: EventAction
    )

    private class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)

        val iconView: ImageView = itemView.findViewById(R.id.icon)
    }

    /**
     * Non-null only between onCreateView and onDestroyView, and requireBinding throws if it is
     * read outside that window.
     */
    private var binding: RecyclerContainerBinding? = null

    private val requireBinding
        get() = binding!!

    /**
     * Created on first use and kept for the fragment's lifetime, so the event and the listener
     * survive the view being destroyed and rebuilt.
     */
    private val adapter by lazy { ActionAdapter() }

    fun setActionListener(callback: (RealmEvent, EventAction) -> Unit) {
        adapter.setActionListener(callback)
    }

    fun showEvent(event: RealmEvent) {
        adapter.setEvent(event)
    }

    /**
     * Adds the system bars' bottom inset to the padding captured at creation. With 16 px of
     * padding and a 48 px navigation bar, the list gets 64 px. Starting from the captured value
     * keeps repeated inset passes from stacking.
     */
    private fun applyBottomInset(paddingBottom: Int, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        view.setPaddingBottom(paddingBottom + systemBars.bottom)

        // The same insets are handed back so that other views still receive them.
        return insets
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = RecyclerContainerBinding.inflate(inflater, container, false)

        with(requireBinding) {
            val recyclerView = binding!!.recyclerView

            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = adapter
        }

        // Read before the listener is attached, so it holds the layout's own padding and not an
        // inset-adjusted value.
        val padding = requireBinding.recyclerView.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.recyclerView) { view, inset ->
            applyBottomInset(padding, view, inset)
        }

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references, while the adapter keeps its event and listener on the
        // fragment.
        binding = null
    }

    private inner class ActionAdapter : RecyclerView.Adapter<ActionViewHolder>() {

        private var items: List<ActionItem> = ArrayList()

        private var event: RealmEvent? = null

        private var listener: ((RealmEvent, EventAction) -> Unit)? = null

        fun setActionListener(listener: (RealmEvent, EventAction) -> Unit) {
            this.listener = listener
        }

        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            val item = items[position]

            holder.titleView.text = getString(item.titleRes)

            holder.iconView.setImageResource(item.iconRes)

            // The sheet is dismissed before the listener runs, and the event is read at tap time,
            // so the latest value set by setEvent wins.
            holder.itemView.setOnClickListener {
                this@EventActionsSheet.dismiss()
                // Copied to a local so that the null check can smart-cast the mutable property.
                val capturedEvent = event

                if (capturedEvent != null) {
                    listener?.invoke(capturedEvent, item.action)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_action, parent, false)

            return ActionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Builds the rows from the event's state. An unarchived Homework with no completedOn gets
         * six rows: mark undone, attachments, share, archive, edit and delete. An event that is
         * neither Homework nor Reminder gets five, with no completion row.
         */
        fun setEvent(event: RealmEvent) {
            val items = ArrayList<ActionItem>()

            if (event is Homework) {
                // Both completion rows report DONE, so the listener can tell the two cases apart
                // only by inspecting the event.
                if (event.completedOn != null) {
                    items.add(ActionItem(R.string.mark_event_done_badge, R.drawable.ic_checked_gradehelper_24, EventAction.DONE))
                } else {
                    items.add(ActionItem(R.string.mark_event_undone, R.drawable.ic_unchecked_gradehelper_24, EventAction.DONE))
                }
            } else if (event is Reminder) {
                if (event.completedOn != null) {
                    items.add(ActionItem(R.string.mark_event_done_badge, R.drawable.ic_checked_gradehelper_24, EventAction.DONE))
                } else {
                    items.add(ActionItem(R.string.mark_event_undone, R.drawable.ic_unchecked_gradehelper_24, EventAction.DONE))
                }
            }

            items.add(ActionItem(R.string.event_attachments_menu_entry, R.drawable.ic_attachment_gradehelper_24, EventAction.ATTACHMENTS))

            items.add(ActionItem(R.string.share_event, R.drawable.ic_share_gradehelper_24, EventAction.SHARE))

            // Archive and unarchive both report ARCHIVE; only the label and the icon follow
            // isArchived.
            if (event.isArchived) {
                items.add(ActionItem(R.string.unarchive, R.drawable.ic_unarchive_gradehelper_24, EventAction.ARCHIVE))
            } else {
                items.add(ActionItem(R.string.archive, R.drawable.ic_archive_gradehelper_24, EventAction.ARCHIVE))
            }

            items.add(ActionItem(R.string.edit, R.drawable.ic_edit_gradehelper_24, EventAction.EDIT))

            items.add(ActionItem(R.string.delete, R.drawable.ic_delete_gradehelper_24, EventAction.DELETE))

            // The event and the rows are replaced together before the full refresh, so a bound row
            // never pairs new items with an old event.
            this.event = event
            this.items = items

            notifyDataSetChanged()
        }
    }

    enum class EventAction {
        DONE,
        EDIT,
        ARCHIVE,
        DELETE,
        SHARE,
        ATTACHMENTS,
    }
}
