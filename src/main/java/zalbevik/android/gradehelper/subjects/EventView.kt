/*
 * Shows a subject's events in a card holding a list that does not scroll, with a coloured dot and
 * a label for the empty state. The caller supplies an EventListAdapter through setAdapter. That
 * registers countListener, which hides the label whenever the adapter reports a positive count and
 * shows it otherwise.
 */
package zalbevik.android.gradehelper.subjects

import agenda.ui.EventListAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R
import drawable.CircleBackgroundDrawable as ColorCircleDrawable
import app.listeners.CountChangeListener

class EventView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private lateinit var card: MaterialCardView
    private var emptyView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var colorView: ImageView? = null

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.event_view, this)
        recyclerView = findViewById(R.id.rv_content)
        emptyView = findViewById(R.id.tv_empty)
        colorView = findViewById(R.id.iv_color)
        card = findViewById(R.id.card)
        // The list does not scroll, so its content is laid out in full inside the card instead of
        // scrolling within it.
        recyclerView?.layoutManager = EventLayoutManager(context)
    }

    /**
     * A count of zero or less shows the empty label. The !! throws if the layout has no view with
     * the id tv_empty.
     */
    val countListener = CountChangeListener { count -> emptyView!!.visibility = if (count > 0) View.GONE else View.VISIBLE }

    fun setAdapter(adapter: EventListAdapter) {
        // The listener is registered before the adapter is attached to the list.
        adapter.countListener = countListener
        recyclerView?.adapter = adapter
    }

    fun setCardBackgroundColor(color: Int) {
        card.setCardBackgroundColor(color)
    }

    fun setColor(color: Int) {
        colorView?.background = ColorCircleDrawable(color)
    }

    private class EventLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
