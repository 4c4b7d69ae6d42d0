package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.Grade
import view.extensions.DimensionUtil
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Interim until the first-commit GradeDetailFragment (src/pending/java/app/dialog, issue 7's grade
 * sheet) is in the build; that file replaces this one. Only what the grades list calls: saveGrade
 * hands the sheet its grade, which it shows as subject and grade.
 */
class GradeDetailFragment : SheetDialog() {

    private var grade: Grade? = null

    fun saveGrade(grade: Grade) {
        this.grade = grade
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grade = grade
        val label = grade?.let { MyApplication.getHelper(requireContext())?.getGrade(it.value.toFloat()) }
        return TextView(requireContext()).apply {
            val p = DimensionUtil.dpToPx(24)
            setPadding(p, p, p, p)
            text = listOfNotNull(grade?.subject?.name, label).joinToString(" ")
        }
    }
}
