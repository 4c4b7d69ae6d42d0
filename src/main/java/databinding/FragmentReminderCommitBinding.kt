/*
 * Inflates the reminder editor layout and holds its views as read-only properties, each found by
 * id under the inflated root. The only way to get an instance is the companion's inflate, which
 * inflates the layout, adds it to the parent if asked, and then passes the root to the private
 * constructor. Property initializers run in declaration order inside that constructor, so every
 * lookup happens once, before inflate returns. Callers then read the views through the properties
 * and the whole tree through root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.R

/**
 * The reminder editor (ReminderCommitFragment; missing from the first commit, written from its uses): title,
 * colour, date, reminder time, time toggle, note, attachments and subtasks, with the title and date error icons.
 */
class FragmentReminderCommitBinding private constructor(val root: View) {
    /**
     * Each lookup starts from root and searches its tree, not the parent's, so ids outside this
     * layout are not found here.
     */
    val rootLayout: View = root.findViewById(R.id.reminder_root)
    val scrollView: NestedScrollView = root.findViewById(R.id.reminder_scroll)
    val etTitle: EditText = root.findViewById(R.id.reminder_title)
    val errorTitle: ImageView = root.findViewById(R.id.reminder_title_error)
    val btnColor: View = root.findViewById(R.id.reminder_color_row)
    val colorPreview: View = root.findViewById(R.id.reminder_color_preview)
    val btnDate: View = root.findViewById(R.id.reminder_date_row)
    val ivDate: ImageView = root.findViewById(R.id.reminder_date_icon)
    val tvDate: TextView = root.findViewById(R.id.reminder_date_text)
    val errorDate: ImageView = root.findViewById(R.id.reminder_date_error)
    val btnDismiss: View = root.findViewById(R.id.reminder_remind_row)
    val ivRemind: ImageView = root.findViewById(R.id.reminder_remind_icon)
    val tvTime: TextView = root.findViewById(R.id.reminder_remind_time)
    val tvDateHint: TextView = root.findViewById(R.id.reminder_remind_date)
    /**
     * Property names and ids differ in this group: btnCommit holds the view with id
     * reminder_remind_clear, and btnTime, btnEvent, rvChips and rvLabels likewise hold whatever
     * view carries the id on their own line.
     */
    val btnCommit: ImageView = root.findViewById(R.id.reminder_remind_clear)
    val btnTime: ImageView = root.findViewById(R.id.reminder_time_toggle)
    val tvNote: TextView = root.findViewById(R.id.reminder_note)
    val btnEvent: View = root.findViewById(R.id.reminder_attach)
    val rvChips: RecyclerView = root.findViewById(R.id.reminder_attachments)
    val rvLabels: RecyclerView = root.findViewById(R.id.reminder_subtasks)
    val fabScrollTop: View = root.findViewById(R.id.reminder_scroll_top)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReminderCommitBinding {
            // Passing parent with false lets the inflater build layout params that fit the
            // parent's type without attaching the view; any attaching is done by hand on the next
            // line.
            val root = inflater.inflate(R.layout.fragment_reminder_commit, parent, false)
            // With a null parent the safe call skips addView, so attachToParent then has no effect
            // and the root stays detached.
            if (attachToParent) parent?.addView(root)
            return FragmentReminderCommitBinding(root)
        }
    }
}
