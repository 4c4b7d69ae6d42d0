/*
 * Shows subjects in a MaterialDialog list, sorted by name, under a header row whose add icon
 * starts CommitActivity with only an entity type. Tapping a subject row reports its id to the
 * caller's callback, and its menu button opens a popup that either opens SubjectActivity or starts
 * CommitActivity for that subject. The adapter keeps a reference to the dialog, so each row action
 * dismisses the dialog before it acts. The row whose id equals selectedSubjectId gets a highlight
 * colour.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.*
import com.afollestad.materialdialogs.list.*
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.SubjectActivity
import zalbevik.android.gradehelper.realm.Subject
import databinding.ItemHeaderBinding
import databinding.ItemSubjectBinding
import app.livedata.ThemeUtils

object SubjectListDialogs {

    /**
     * Sends entity type 2 together with the subject id; the header's add action sends the same
     * type without an id.
     */
    private fun startCommitActivity(context: Context, subjectId: String) {
        val commitActivity = Intent(context, CommitActivity::class.java)
        commitActivity.putExtra("entity_type", 2)
        commitActivity.putExtra("entity_id", subjectId)
        context.startActivity(commitActivity)
    }

    private fun startSubjectActivity(context: Context, subjectId: String) {
        val subjectActivity = Intent(context, SubjectActivity::class.java)
        subjectActivity.putExtra("key_subject", subjectId)
        context.startActivity(subjectActivity)
    }

    fun createSubjectDialog(
            context: Context,
            subjects: List<Subject>,
            selectedSubjectId: String?,
            behavior: DialogBehavior,
            callback: (String) -> Unit
    ): MaterialDialog {
        return MaterialDialog(context, behavior).apply {
            title(R.string.title_dialog_subjects)
            negativeButton(R.string.dialog_negative)

            // sortedWith returns a new sorted list, so adapter positions follow name order and the
            // caller's list is left as it was.
            val adapter = SubjectAdapter(context, subjects.sortedWith(SubjectNameComparator()), selectedSubjectId)
            // Both fields must be set before any row is clicked. Until then, dialog is null, which
            // makes every dismiss call a no-op, and onSubjectClick ignores the id.
            adapter.dialog = this
            adapter.onSubjectClick = callback
            customListAdapter(adapter)
            cornerRadius(res = R.dimen.radius_dialog)
        }
    }

    /**
     * Position 0 is always the header, and position n shows subjects[n - 1]. For three subjects,
     * getItemCount returns 4 and position 3 binds subjects[2].
     */
    class SubjectAdapter(
        private val context: Context,
        private val subjects: List<Subject>,
        private val selectedSubjectId: String?
    ) : RecyclerView.Adapter<SubjectAdapter.ViewHolderBase>() {

        companion object {
            private const val TYPE_SUBJECT = 0
            private const val TYPE_HEADER = 1
        }

        /**
         * Resolved once from the theme when the adapter is created, and reused for every
         * highlighted row.
         */
        @ColorInt
        val selectedColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorAccentGray)
        var onSubjectClick: (String) -> Unit = {}
        var dialog: MaterialDialog? = null

        inner class SubjectViewHolder(val binding: ItemSubjectBinding) : ViewHolderBase(binding.root) {
            fun bind(subject: Subject) {
                binding.tvRowTitle.text = subject.name
                (binding.vRowColor.background as GradientDrawable?)?.setColor(subject.color)
                binding.ibRowMenu.setOnClickListener { onMoreClick(this@SubjectAdapter, this, subject, it) }
                binding.cl.setOnClickListener { onItemClick(this@SubjectAdapter, subject, it) }
                // The background is set in both branches because holders are recycled; a reused
                // row would otherwise keep the highlight of the subject it showed before.
                binding.root.setBackgroundColor(if (subject.id == selectedSubjectId) selectedColor else Color.TRANSPARENT)
            }

            private fun onMoreClick(adapter: SubjectAdapter, holder: SubjectViewHolder, subject: Subject, view: View) {
                // The popup is anchored to the row's menu button, so it opens next to the button
                // that was tapped.
                val popup = PopupMenu(adapter.context, holder.binding.ibRowMenu)
                popup.inflate(R.menu.menu_subject)
                popup.setOnMenuItemClickListener { onMenuItemClick(adapter, subject, it) }
                popup.show()
            }

            private fun onMenuItemClick(adapter: SubjectAdapter, subject: Subject, item: MenuItem): Boolean {
                // The dialog is dismissed for every menu item, before the item id is checked,
                // including items that fall through to the false branch.
                adapter.dialog?.dismiss()
                return when (item.itemId) {
                    R.id.menu_action_view_subject -> {
                        startSubjectActivity(adapter.context, subject.id)
                        true
                    }

                    R.id.menu_action_create_evaluation -> {
                        startCommitActivity(adapter.context, subject.id)
                        true
                    }

                    else -> false
                }
            }

            private fun onItemClick(adapter: SubjectAdapter, subject: Subject, view: View) {
                // Dismisses first, then hands the subject id to the callback set by
                // createSubjectDialog.
                adapter.dialog?.dismiss()
                adapter.onSubjectClick(subject.id)
            }
        }

        inner class HeaderViewHolder(val binding: ItemHeaderBinding) : ViewHolderBase(binding.root) {
            fun bind() {
                // The header hides its title, so only the add icon is shown.
                binding.tvRowTitle.visibility = View.GONE
                binding.ivRowAdd.setOnClickListener { onAddClick(this@SubjectAdapter, it) }
            }

            private fun onAddClick(adapter: SubjectAdapter, view: View) {
                val commitActivity = Intent(adapter.context, CommitActivity::class.java)
                commitActivity.putExtra("entity_type", 2)
                adapter.dialog?.dismiss()
                adapter.context.startActivity(commitActivity)
            }
        }

        /**
         * A common base lets onCreateViewHolder and onBindViewHolder work with either holder kind.
         */
        abstract inner class ViewHolderBase(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
            return when (viewType) {
                // Any view type other than TYPE_HEADER produces a subject row.
                TYPE_HEADER -> HeaderViewHolder(ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                else -> SubjectViewHolder(ItemSubjectBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            }
        }

        override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
            // Subject holders subtract one from their adapter position to skip the header row.
            when (holder) {
                is SubjectViewHolder -> holder.bind(subjects[holder.adapterPosition - 1])
                is HeaderViewHolder -> holder.bind()
            }
        }

        override fun getItemViewType(position: Int): Int = if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_SUBJECT
        }

        override fun getItemCount(): Int = subjects.size + 1
    }

    class SubjectNameComparator : Comparator<Subject> {
        /**
         * Orders subjects only by name, using compareValues, which places a null name before any
         * non-null one.
         */
        override fun compare(o1: Subject, o2: Subject): Int = compareValues(o1.name, o2.name)
    }
}
