package adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.TeacherField

/**
 * The teacher editor's list (missing from the first commit; written from its caller, TeacherCommitFragment): a
 * row with the two name fields, then one row for each contact field (TeacherField: its type and value). It holds
 * what is typed: firstName (the required name, which the editor stores as Teacher.lastName), lastName (the optional
 * one) and photos (the contact fields). setAddPhotoButton keeps the photo button that the editor moves with the list.
 */
class TeacherPhotoAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var firstName: String = ""
        private set
    var lastName: String = ""
        private set
    var photos: List<TeacherField> = ArrayList()
        private set
    private var addPhotoButton: View? = null

    fun setAddPhotoButton(button: View) {
        addPhotoButton = button
    }

    /** Fills the form: the optional name, the required name, and the contact fields among [fields]. */
    fun bindTeacher(lastName: String?, firstName: String?, fields: List<*>) {
        this.lastName = lastName ?: ""
        this.firstName = firstName ?: ""
        photos = fields.filterIsInstance<TeacherField>()
        notifyDataSetChanged()
    }

    override fun getItemCount() = 1 + photos.size

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (viewType == 0) {
            row.addView(nameInput(R.id.teacher_name_input, R.string.teacher_name_hint) { firstName = it })
            row.addView(nameInput(R.id.teacher_first_name_input, R.string.teacher_first_name_hint) { lastName = it })
        } else {
            row.addView(TextView(context))
            row.addView(TextView(context))
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        if (position == 0) {
            (row.getChildAt(0) as EditText).setText(firstName)
            (row.getChildAt(1) as EditText).setText(lastName)
        } else {
            val field = photos[position - 1]
            (row.getChildAt(0) as TextView).setText(field.type.labelRes)
            (row.getChildAt(1) as TextView).text = field.value
        }
    }

    private fun nameInput(id: Int, hint: Int, onChange: (String) -> Unit) = EditText(context).apply {
        this.id = id
        setHint(hint)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onChange(s?.toString() ?: "")
        })
    }
}
