/*
 * Shows a subject's room, teacher and note in a card, each in its own row that is hidden when its
 * value is empty. After every setter, updateVisibility switches between an empty placeholder and
 * the rows' container. The placeholder shows only when all three rows are GONE; otherwise the
 * container shows. Clicks on the edit button are passed to whatever listener the caller supplies.
 */
package zalbevik.android.gradehelper.subjects

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R

/**
 * A null context throws here, through the !!.
 */
class InfoView(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private lateinit var vEmpty: View
    private lateinit var vContainer: View
    private lateinit var vRoom: View
    private lateinit var vTeacher: View
    private lateinit var vNote: View
    private lateinit var btEdit: View
    private lateinit var tvRoom: TextView
    private lateinit var tvTeacher: TextView
    private lateinit var tvNote: TextView
    private lateinit var card: MaterialCardView

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.info_view, this)
        vEmpty = findViewById(R.id.v_empty)
        vContainer = findViewById(R.id.v_container)
        vRoom = findViewById(R.id.v_room)
        vTeacher = findViewById(R.id.v_teacher)
        vNote = findViewById(R.id.v_note)
        tvRoom = findViewById(R.id.tv_room)
        tvTeacher = findViewById(R.id.tv_teacher)
        tvNote = findViewById(R.id.tv_note)
        btEdit = findViewById(R.id.bt_edit)
        card = findViewById(R.id.card)
        // The first state depends on how the layout declares the rows' visibility.
        updateVisibility()
    }

    private fun updateVisibility() {
        // Only GONE counts as hidden; a row that is merely INVISIBLE still keeps the container
        // shown.
        if (vRoom.visibility == View.GONE && vTeacher.visibility == View.GONE && vNote.visibility == View.GONE) {
            vEmpty.visibility = View.VISIBLE
            vContainer.visibility = View.GONE
        } else {
            vEmpty.visibility = View.GONE
            vContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Passing null clears any listener set earlier.
     */
    fun setOnEditClickListener(listener: OnClickListener?) {
        btEdit.setOnClickListener(listener)
    }

    fun setRoom(room: String) {
        // setRoom("") hides the row; if the teacher and note rows are also GONE, the placeholder
        // replaces the container.
        vRoom.visibility = if (room.isEmpty()) View.GONE else View.VISIBLE
        // "-" is written even while the row is hidden, so the text view never keeps a stale value.
        tvRoom.text = if (room.isEmpty()) "-" else room
        updateVisibility()
    }

    fun setTeacher(teacher: String) {
        vTeacher.visibility = if (teacher.isEmpty()) View.GONE else View.VISIBLE
        tvTeacher.text = if (teacher.isEmpty()) "-" else teacher
        updateVisibility()
    }

    fun setNote(note: String) {
        vNote.visibility = if (note.isEmpty()) View.GONE else View.VISIBLE
        tvNote.text = if (note.isEmpty()) "-" else note
        updateVisibility()
    }

    fun setCardBackgroundColor(color: Int) {
        card.setCardBackgroundColor(color)
    }
}
