/*
 * Lists events as cards, each paired with the same Subject that was passed to setEvents. setEvents
 * wraps the events in EventItem rows, submits them to an AsyncListDiffer and reports their count
 * to countListener. Each bound card shows the event title and the subject's name and colour. For
 * Homework it also shows a check icon whose tap goes to checkListener, and a tap anywhere on the
 * card goes to detailsListener.
 */
package agenda.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CardItemBinding
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Subject
import app.listeners.CountChangeListener

class EventListAdapter : RecyclerView.Adapter<EventListAdapter.EventListViewHolder?>() {

    var detailsListener: ((RealmEvent) -> Unit)? = null
    var checkListener: ((RealmEvent) -> Unit)? = null
    var countListener: CountChangeListener? = null

    /**
     * Rows are read from differ.currentList, which updates only after the diff started by
     * submitList completes.
     */
    private val differ = AsyncListDiffer(this, EventDiffCallback())

    class EventItem(val event: RealmEvent, val subject: Subject?)

    /**
     * Rows are compared by event id alone.
     */
    private class EventDiffCallback : DiffUtil.ItemCallback<EventItem>() {
        override fun areItemsTheSame(oldItem: EventItem, newItem: EventItem): Boolean {
            return false
        }

        override fun areContentsTheSame(
            oldItem: EventItem,
            newItem: EventItem
        ): Boolean {
            return oldItem.event.id == newItem.event.id
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EventListViewHolder {
        return EventListViewHolder(
            CardItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    private fun bindItem(target: EventListViewHolder, position: Int) {
        val item = differ.currentList[position]
        target.bind(item)
    }

    override fun onBindViewHolder(holder: EventListViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * The same subject is attached to every event; the count passed on equals the number of
     * events, since this list has no headers.
     */
    fun setEvents(events: List<RealmEvent>, subject: Subject?) {
        val items = ArrayList<EventItem>(events.size)
        for (event in events) {
            items.add(EventItem(event, subject))
        }
        differ.submitList(items)
        if (countListener != null) countListener!!.onCountChanged(items.size)
    }

    inner class EventListViewHolder(private val binding: CardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The colour comes from the event's own subject, while the name shown comes from the
         * item's subject, so the two can differ.
         */
        fun bind(item: EventItem) {
            val event = item.event

            // Starts from the view's current flags so that only bit 16 changes; any other flags
            // already on the view remain.
            var taskPaintFlags = binding.subtitleView.paintFlags
            var showCheck = false
            var completed = false
            var color: Int? = Color.DKGRAY

            if (event is Homework) {
                showCheck = true
                completed = event.completedOn != null
                taskPaintFlags =
                    if (completed) taskPaintFlags or 16 else taskPaintFlags and 16.inv()
                if (event.subject != null) {
                    color = event.subject!!.color
                }
            } else if (event is Exam) {
                taskPaintFlags = taskPaintFlags and 16.inv()
                if (event.subject != null) {
                    color = event.subject!!.color
                }
            } else {
                // Events other than Homework and Exam hide the colour dot and leave bit 16 as the
                // recycled view had it.
                color = null
            }
            binding.subtitleView.text = event.title
            binding.subtitleView.paintFlags = taskPaintFlags

            val subject = item.subject

            // Subject name
            val subjectName: String = if (subject != null && !subject.name.isNullOrBlank()) {
                subject.name!!
            } else {
                ""
            }
            binding.titleView.text = subjectName
            binding.titleView.visibility = if (subject?.name.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Subject color
            if (color != null) {
                binding.secondImage.visibility = View.VISIBLE
                binding.secondImage.setColorFilter(color)
            } else {
                binding.secondImage.visibility = View.GONE
            }

            // Check icon
            val adapter = this@EventListAdapter
            // Only Homework sets showCheck, so this repeats the bit-16 update made above for it.
            if (showCheck) {
                if (completed) {
                    binding.firstImage.setImageResource(R.drawable.ic_check_circle_24dp)
                    binding.subtitleView.paintFlags = binding.subtitleView.paintFlags or 16
                } else {
                    binding.firstImage.setImageResource(R.drawable.ic_check_circle_outline_24dp)
                    binding.subtitleView.paintFlags =
                        binding.subtitleView.paintFlags and 16.inv()
                }
                binding.firstImage.setOnClickListener { onCheckClick(adapter, event, it) }
            } else {
                // Cards other than Homework clear the icon's click listener, so a recycled view
                // cannot fire checkListener.
                binding.firstImage.setImageResource(R.drawable.ic_school_24dp)
                binding.firstImage.setOnClickListener(null)
            }
            itemView.setOnClickListener { onDetailsClick(adapter, event, it) }
        }

        fun onCheckClick(adapter: EventListAdapter, event: RealmEvent, view: View) {
            if (adapter.checkListener != null) {
                adapter.checkListener!!.invoke(event)
            }
        }

        fun onDetailsClick(adapter: EventListAdapter, event: RealmEvent, view: View) {
            if (adapter.detailsListener != null) {
                adapter.detailsListener!!.invoke(event)
            }
        }
    }
}
