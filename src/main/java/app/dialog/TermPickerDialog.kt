/*
 * Builds a multi-choice list of terms and reports the checked terms through a callback.
 * Preselected rows come from matching each selected term against allTerms with indexOf. The
 * callback maps the confirmed indexes back to Term objects from that same list.
 */
package app.dialog

import android.content.Context
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice

object TermPickerDialog {

    fun build(
            context: Context,
            behavior: DialogBehavior,
            allTerms: List<Term>,
            selected: List<Term>?,
            callback: (List<Term>) -> Unit
    ): MaterialDialog {
        // The indexes shown in the list and those read back in the callback all refer to this
        // list.
        val all = ArrayList(allTerms)
        val indexes = ArrayList<Int>()

        // Each selected term is looked up with indexOf, and terms missing from allTerms are
        // skipped.
        selected?.forEach { term ->
            val index = all.indexOf(term)

            if (index != -1) {
                indexes.add(index)
            }
        }

        // The given behavior is ignored; the picker is always a wrap-content bottom sheet
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))

        dialog.title(text = context.getString(R.string.terms_filtering_title))

        dialog.positiveButton(R.string.alert_ok)

        dialog.negativeButton(R.string.alert_cancel)

        val items = all.map { term ->
            val locale = MyApplication.getLocale(context)

            term.getDisplayName(context, locale)
        }

        // Because allowEmptySelection is set, the callback can receive an empty list.
        dialog.listItemsMultiChoice(
                items = items,
                initialSelection = indexes.toIntArray(),
                allowEmptySelection = true
        ) { _, indexArray, _ ->
            val list = indexArray.map { index ->
                all[index]
            }

            callback(list)
        }

        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)

        return dialog
    }
}
