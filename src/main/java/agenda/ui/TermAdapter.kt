/*
 * Shows an editable list of terms in a RecyclerView, with one row per Term followed by an add row.
 * Every change (add, remove, or edit through TermEditorDialog) reads the terms back out of the
 * AsyncListDiffer's current list, builds a new List<Term> and sends it through submitList.
 * submitList wraps the terms in TermItem, appends the PlaceholderItem and reports the term count.
 * Style picks which term layout onCreateViewHolder inflates, and both term holders share
 * BaseTermHolder.bind, which works out the index, title and date text before bindTerm fills the
 * layout. getNumberedTerms hands the terms out with ids renumbered from 1 by position.
 */
package agenda.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ConfigTermItemBinding
import app.databinding.ImageTextItemBinding
import app.databinding.TermItemBinding
import app.dialog.TermEditorDialog
import app.livedata.OrdinalFormatter
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class TermAdapter(
    private val activity: Activity,
    private val fragmentManager: FragmentManager,
    private val style: Style = Style.DEFAULT
) : RecyclerView.Adapter<TermAdapter.BaseViewHolder>() {

    enum class Style {
        DEFAULT,
        CONFIG
    }

    companion object {
        const val MAX_SIZE = 8
    }

    private val locale = MyApplication.getLocale(activity)
    /**
     * Dates use the localized MEDIUM pattern in the locale from MyApplication.getLocale, so the
     * format follows the app locale rather than a fixed pattern.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
    /**
     * Receives the number of terms only; the trailing add row is never counted.
     */
    private var countListener: ((Int) -> Unit)? = null
    /**
     * The differ's current list is the single source of rows: terms in order, then one
     * PlaceholderItem, as built by submitList.
     */
    private val differ = AsyncListDiffer(this, TermDiffCallback())

    abstract inner class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

    private inner class TermHolder(private val binding: TermItemBinding) : BaseTermHolder(binding.root) {
        override fun bindTerm(term: Term?, index: String, title: String, subtitle: String) {
            binding.textIndex.text = index
            binding.textTitle.text = title
            binding.textSubtitle.text = subtitle
            // The divider is hidden only on the last adapter row, and submitList always puts the
            // add row after the terms, so a term row shown from a submitted list keeps its
            // divider.
            binding.divider.visibility =
                if (adapterPosition + 1 < itemCount) View.VISIBLE else View.GONE

            // Both listeners capture the nullable term; removeTerm and showTermMenu do nothing
            // when it is null.
            binding.buttonRemove.setOnClickListener { removeTerm(term, this@TermAdapter, it) }
            binding.root.setOnClickListener { showTermMenu(term, this@TermAdapter, it) }
        }

        private fun removeTerm(term: Term?, adapter: TermAdapter, view: View) {
            term?.let { adapter.removeTermById(it.id) }
        }

        private fun showTermMenu(term: Term?, adapter: TermAdapter, view: View) {
            term ?: return
            // The dialog's callback swaps the edited term into the list by id. The adapter's
            // activity and fragmentManager are read when the row is clicked.
            TermEditorDialog.create(adapter.activity, adapter.fragmentManager, term) { newTerm ->
                adapter.replaceTermInList(newTerm)
            }.show()
        }
    }

    private inner class ConfigTermHolder(private val binding: ConfigTermItemBinding) : BaseTermHolder(binding.root) {
        override fun bindTerm(term: Term?, index: String, title: String, subtitle: String) {
            binding.textIndex.text = index
            binding.textTitle.text = title
            binding.textSubtitle.text = subtitle
            binding.divider.visibility =
                if (adapterPosition + 1 < itemCount) View.VISIBLE else View.GONE
            // The CONFIG layout has no remove button, so rows in this style can only be edited
            // through the dialog.
            binding.root.setOnClickListener { showTermMenu(term, this@TermAdapter, it) }
        }

        private fun showTermMenu(term: Term?, adapter: TermAdapter, view: View) {
            term ?: return
            TermEditorDialog.create(adapter.activity, adapter.fragmentManager, term) { newTerm ->
                adapter.replaceTermInList(newTerm)
            }.show()
        }
    }

    private inner class AddTermHolder(binding: ImageTextItemBinding) : BaseViewHolder(binding.root) {
        init {
            // The click listener is set once here because onBindViewHolder never binds this
            // holder.
            binding.root.setOnClickListener { onAddClicked(this@TermAdapter, it) }
        }

        private fun onAddClicked(adapter: TermAdapter, view: View) {
            adapter.renumberAndSubmit()
        }
    }

    private fun renumberAndSubmit() {
        // Placeholder rows have a null term, so mapNotNull leaves only the real terms.
        val currentTerms = differ.currentList.mapNotNull { it.term }
        val newTerm = Term(0L, null, null, null, null)
        val updated = ArrayList(currentTerms).apply {
            add(newTerm)
            // ArrayList copies references, so this renumbering changes the ids on the same Term
            // objects the current items hold. For example, two terms plus the new one end up with
            // ids 1, 2 and 3.
            forEachIndexed { index, term -> term.id = index + 1L }
        }
        submitList(updated)
    }

    private fun removeTermById(id: Long) {
        val terms = differ.currentList.mapNotNull { it.term }
        // Every term with a matching id is dropped. If no term matches, the same terms are
        // resubmitted and the count listener still fires.
        val updated = terms.filter { it.id != id }
        submitList(updated)
    }

    private fun replaceTermInList(term: Term) {
        val updated = differ.currentList.mapNotNull { it.term }.toMutableList()
        // Matches by id, so with duplicate ids only the first match is replaced.
        val index = updated.indexOfFirst { it.id == term.id }
        if (index >= 0) {
            updated[index] = term
            submitList(updated)
        } else {
            submitList(updated)
        }
    }

    fun getNumberedTerms(): List<Term> {
        // The row position becomes the id, and the null-term add row is skipped. For example, [A,
        // B, add] yields copies of A and B with ids 1 and 2.
        return differ.currentList.mapIndexedNotNull { index, item ->
            item.term?.let { term ->
                Term(term).apply {
                    id = index + 1L
                }
            }
        }
    }

    inner abstract class BaseTermHolder(v: View) : BaseViewHolder(v) {
        fun bind(item: TermItem) {
            // The shown index is one-based: position 0 displays "1", formatted in the app locale.
            val index = String.format(locale, "%d", adapterPosition + 1)
            // A non-empty name is used as is. Otherwise the title is built from the ordinal of the
            // one-based position followed by the period string, such as the ordinal of 3 for
            // position 2.
            val apiName = item.term?.name.takeIf { !it.isNullOrEmpty() }
                ?: "${OrdinalFormatter.formatOrdinal(adapterPosition + 1, locale)} ${itemView.context.getString(R.string.period)}"
            // The range is shown if either date is set, and a missing side becomes an empty
            // string, giving "<start> - " when only the start exists. With neither date set, the
            // no_date string is shown.
            val dateRange =
                if (item.term?.let { it.start_on != null || it.end_on != null } == true) {
                    val startDate = item.term.start_on?.let { dateFormatter.format(it) }.orEmpty()
                    val endDate = item.term.end_on?.let { dateFormatter.format(it) }.orEmpty()
                    String.format(locale, "%s - %s", startDate, endDate)
                } else {
                    itemView.context.getString(R.string.no_date)
                }

            bindTerm(item.term, index, apiName, dateRange)
        }

        protected abstract fun bindTerm(term: Term?, index: String, title: String, subtitle: String)
    }

    open class TermItem(val term: Term?) {
        /**
         * The view type 0 marks a term row; getItemViewType and onCreateViewHolder rely on it.
         */
        open val viewType : Int = 0
    }

    private class PlaceholderItem : TermItem(null) {
        /**
         * The view type 1 marks the add row that onCreateViewHolder turns into an AddTermHolder.
         */
        override val viewType = 1
    }

    // Control listener para contar elementos
    fun setCountListener(listener: ((Int) -> Unit)?) {
        countListener = listener
    }

    // Los elementos nunca se consideran el mismo; solo se comparan los contenidos por id del Term
    private class TermDiffCallback : DiffUtil.ItemCallback<TermItem>() {
        override fun areItemsTheSame(oldItem: TermItem, newItem: TermItem): Boolean = areHeadersSame(
            oldItem,
            newItem
        )

        override fun areContentsTheSame(oldItem: TermItem, newItem: TermItem): Boolean = areIdsSame(
            oldItem,
            newItem
        )

        fun areIdsSame(oldItem: TermItem, newItem: TermItem): Boolean =
            oldItem.term?.id == newItem.term?.id

        fun areHeadersSame(oldItem: TermItem, newItem: TermItem): Boolean = false
    }

    // Enviando nueva lista manualmente
    fun submitList(terms: List<Term>) {
        val items = terms.map { TermItem(it) }
        // AsyncListDiffer applies the new list after diffing, so currentList may still hold the
        // previous rows right after this call. The count is therefore taken from the argument, not
        // from currentList.
        differ.submitList(items + PlaceholderItem())
        countListener?.invoke(items.size)
    }

    override fun getItemCount(): Int = differ.currentList.size
    /**
     * The placeholder reports 1 and every TermItem reports 0.
     */
    override fun getItemViewType(position: Int): Int = differ.currentList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // The add row is checked first so it gets the same layout in both styles.
        if (viewType == 1) {
            val binding = ImageTextItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AddTermHolder(binding)
        }

        if (style == Style.CONFIG) {
            val binding = ConfigTermItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ConfigTermHolder(binding)
        }

        val binding = TermItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TermHolder(binding)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Only term holders are bound here, and AddTermHolder needs no per-position data.
        when (holder) {
            is BaseTermHolder -> {
                val item = differ.currentList[position]
                holder.bind(item)
            }
        }
    }
}
