/*
 * Feeds a Spinner from its own term list instead of ArrayAdapter's internal items. setTerms
 * replaces that list and can prepend a synthetic term with id -1, which both views show as the
 * "all" string. getTermId and findPosition convert between positions and term ids. The closed
 * spinner uses half the row height of the dropdown.
 */
package agenda.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.FontUtils
import zalbevik.android.gradehelper.utilities.MyApplication

class TermSpinnerAdapter(
    context: Context,
    private val includeAll: Boolean = false
) : ArrayAdapter<Term>(context, android.R.layout.simple_spinner_item) {
    /**
     * 48dp converted to pixels; at density 2.0 this is 96px, which makes the closed view 48px.
     */
    private val itemHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        48f,
        context.resources.displayMetrics
    ).toInt()
    private val locale = MyApplication.getLocale(context)

    private var terms: List<Term> = listOf()

    /**
     * Overridden so the count comes from terms, since ArrayAdapter's own list is never filled.
     */
    override fun getCount(): Int = terms.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when given, unlike getDropDownView.
        val row = convertView ?: LayoutInflater.from(context).inflate(
            android.R.layout.simple_spinner_item,
            parent,
            false
        )
        val textView = row.findViewById<TextView>(android.R.id.text1).apply {
            height = itemHeight / 2
            gravity = Gravity.CENTER_VERTICAL
            typeface = FontUtils.loadTypefaceThree(context)
            setTextColor(ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnBackground))

            // A negative id marks the synthetic "all" entry added by setTerms.
            if (terms[position].id < 0) {
                setText(R.string.year_all)
            } else {
                text = terms[position].getDisplayName(context, locale)
            }
        }
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Always inflates a fresh row and ignores convertView.
        val row = LayoutInflater.from(context).inflate(
            android.R.layout.simple_spinner_item,
            parent,
            false
        )
        val textView = row.findViewById<TextView>(android.R.id.text1).apply {
            height = itemHeight
            gravity = Gravity.CENTER_VERTICAL
            typeface = FontUtils.loadTypefaceThree(context)
            setTextColor(ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnBackground))

            if (terms[position].id < 0) {
                setText(R.string.year_all)
            } else {
                text = terms[position].getDisplayName(context, locale)
            }
        }
        return row
    }

    fun getTermId(position: Int): Long? {
        // Returns null for an out-of-range position such as -1.
        return terms.getOrNull(position)?.id
    }

    fun findPosition(termId: Long): Int {
        // Gives the index of the first match or -1; with includeAll, findPosition(-1) returns 0.
        return terms.withIndex().find {
            it.value.id == termId
        }?.index ?: -1
    }

    fun setTerms(terms: List<Term>) {
        // A term with a negative id stands for "all terms"
        this.terms = terms.toMutableList().apply {
            // toMutableList copies the caller's list, so inserting the "all" entry at index 0
            // leaves the caller's list unchanged.
            if (includeAll) add(0, Term(-1L, null, null, null, null))
        }
        notifyDataSetChanged()
    }
}
