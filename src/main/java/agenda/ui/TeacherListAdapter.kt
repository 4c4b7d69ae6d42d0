/*
 * Turns a list of teachers into RecyclerView rows. submitTeachers sorts them by last name and puts
 * favorites first, with a star marker on the first favorite. It places the other teachers under an
 * uppercase initial header and hands the built list to an AsyncListDiffer. The differ's
 * currentList then drives getItemCount and onBindViewHolder. ViewHolder.bind shows the star, a
 * letter header or neither, sets the name, forwards clicks to onItemClickListener and loads the
 * photo with Glide.
 */
package agenda.ui

import storage.MetadataDirs
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TeacherItemBinding
import com.bumptech.glide.Glide
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.utilities.MyApplication
import java.io.File
import app.listeners.CountChangeListener
import app.listeners.NavigationListener

class TeacherListAdapter(
    private val context: Context
) : RecyclerView.Adapter<TeacherListAdapter.ViewHolder>() {

    data class Item(
        val teacher: Teacher,
        val header: String?
    )

    /**
     * Items match by teacher id, so a teacher keeps its row when the order changes; contents
     * compare only the fields the row shows, so other field changes cause no rebind.
     */
    private class ItemDiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
            return oldItem.teacher.id == newItem.teacher.id
        }

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
            return oldItem.header == newItem.header &&
                oldItem.teacher.firstName == newItem.teacher.firstName &&
                oldItem.teacher.lastName == newItem.teacher.lastName &&
                oldItem.teacher.imageFilename == newItem.teacher.imageFilename &&
                oldItem.teacher.isFavorite == newItem.teacher.isFavorite
        }
    }

    inner class ViewHolder(
        private val binding: TeacherItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(data: Item) {
            // "fav" is a marker for the star, not text to display; every branch sets both views'
            // visibility because holders are recycled and may still carry an earlier row's state.
            when (val header = data.header) {
                "fav" -> {
                    binding.favoriteIcon.visibility = View.VISIBLE
                    binding.headerText.visibility = View.GONE
                }
                null -> {
                    binding.favoriteIcon.visibility = View.GONE
                    binding.headerText.visibility = View.GONE
                }
                else -> {
                    binding.favoriteIcon.visibility = View.GONE
                    binding.headerText.visibility = View.VISIBLE
                    binding.headerText.text = header
                }
            }

            binding.nameText.text = data.teacher.fullName
            // The listener is read when the click happens, so one assigned after binding still
            // receives it.
            itemView.setOnClickListener { onItemClickListener?.onNavigate(data.teacher) }

            val imgFilename = data.teacher.imageFilename
            // A missing filename gives a null model, which still goes through Glide so a recycled
            // view's earlier photo is replaced by the placeholder.
            val imgPath = if (imgFilename != null)
                File(MetadataDirs.getTeachersDir(context), imgFilename)
            else null
            Glide.with(binding.photo)
                .load(imgPath)
                .placeholder(R.drawable.tmp_ic_account_circle)
                .into(binding.photo)
        }
    }

    companion object

    /**
     * Used to uppercase section initials.
     */
    private val locale = MyApplication.getLocale(context)

    var onItemClickListener: NavigationListener<Teacher>? = null
    var onDataChangedListener: CountChangeListener? = null

    /**
     * The differ posts its computed updates straight to this adapter.
     */
    private val differ = AsyncListDiffer(this, ItemDiffCallback())

    fun submitTeachers(teachers: List<Teacher>) {
        // Both filters below keep this last-name order, so favorites and the rest each stay
        // alphabetical.
        val sortedTeachers = teachers.sortedWith { t1, t2 ->
            compareValues(t1.lastName, t2.lastName)
        }

        val result = ArrayList<Item>()

        // Favorites come first; only the first one carries the "fav" header
        val favoriteTeachers = sortedTeachers.filter { it.isFavorite }
        // For favorites Adams and Brown, Adams gets "fav" and Brown gets no header.
        favoriteTeachers.forEachIndexed { index, teacher ->
            result.add(
                Item(
                    teacher = teacher,
                    header = if (index == 0) "fav" else null
                )
            )
        }

        // The remaining teachers get a header whenever their initial changes
        var lastHeader: String? = null
        val restTeachers = sortedTeachers.filter { !it.isFavorite }
        for (teacher in restTeachers) {
            // An empty last name gives null, so that teacher gets no header and lastHeader stays
            // unchanged.
            val displayChar = teacher.lastName.takeIf { it.isNotEmpty() }
                ?.substring(0, 1)
                ?.uppercase(locale)
            // For Baker, Bell and Cole the headers come out as "B", none and "C".
            if (displayChar != null && (lastHeader == null || displayChar != lastHeader)) {
                result.add(
                    Item(
                        teacher = teacher,
                        header = displayChar
                    )
                )
                lastHeader = displayChar
            } else {
                result.add(
                    Item(
                        teacher = teacher,
                        header = null
                    )
                )
            }
        }

        // The count is reported right after submitting, while the diff may still be running, so
        // currentList can hold the old list at that moment.
        differ.submitList(result)
        onDataChangedListener?.onCountChanged(result.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            TeacherItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }
}
