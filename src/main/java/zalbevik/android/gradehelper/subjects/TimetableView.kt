/*
 * Card view showing a row of seven weekday labels, Monday to Sunday, with the days in a given set
 * highlighted by white text on a colored circle. setColor sets both the color indicator and the
 * circle's paint, and setDaysOfWeek restyles every label. The edit button opens TimetableActivity.
 */
package zalbevik.android.gradehelper.subjects

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.TimetableActivity
import drawable.CircleBackgroundDrawable as ColorIndicatorDrawable
import java.time.DayOfWeek
import app.livedata.ThemeUtils

class TimetableView : FrameLayout {

    /**
     * context must be non-null; the !! throws otherwise.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initViews()
    }

    private lateinit var tvMonday: TextView
    private lateinit var tvTuesday: TextView
    private lateinit var tvWednesday: TextView
    private lateinit var tvThursday: TextView
    private lateinit var tvFriday: TextView
    private lateinit var tvSaturday: TextView
    private lateinit var tvSunday: TextView
    private lateinit var ivColor: ImageView
    private lateinit var card: MaterialCardView
    /**
     * One oval drawable is shared by every highlighted label, so recoloring it in setColor changes
     * all of them at once.
     */
    private lateinit var backgroundDrawable: ShapeDrawable
    /**
     * Resolved from colorOnSurface once at inflation and used for days not in the set.
     */
    private var dayTextColor: Int = 0

    /**
     * Indices 0 to 6 run Monday to Sunday, the same order as DayOfWeek.values(); setDaysOfWeek
     * relies on this to pair each label with its day.
     */
    private fun forEachDayView(block: (Int, TextView) -> Unit) {
        listOf(
            tvMonday, tvTuesday, tvWednesday, tvThursday, tvFriday, tvSaturday, tvSunday
        ).forEachIndexed { i: Int, view: TextView ->
            block.invoke(i, view)
        }
    }

    private fun initViews() {
        inflate(context, R.layout.view_timetable, this)
        dayTextColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurface)
        backgroundDrawable = ShapeDrawable(OvalShape())
        tvMonday = findViewById(R.id.tvMonday)
        tvTuesday = findViewById(R.id.tvTuesday)
        tvWednesday = findViewById(R.id.tvWednesday)
        tvThursday = findViewById(R.id.tvThursday)
        tvFriday = findViewById(R.id.tvFriday)
        tvSaturday = findViewById(R.id.tvSaturday)
        tvSunday = findViewById(R.id.tvSunday)
        ivColor = findViewById(R.id.ivColor)
        card = findViewById(R.id.card)
        findViewById<View>(R.id.btnEditTimetable).setOnClickListener {
            context.startActivity(Intent(context, TimetableActivity::class.java))
        }
    }

    private fun applyDayStyle(
        view: TextView,
        matches: Boolean
    ) {
        view.setTextColor(if (matches) Color.WHITE else dayTextColor)
        if (matches) {
            // Matching days share backgroundDrawable; others get a transparent background, so an
            // earlier highlight is cleared.
            view.background = backgroundDrawable
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Set background color
     * @param color Color to apply to background
     */
    fun setCardBackgroundColor(@ColorInt color: Int) {
        card.setCardBackgroundColor(color)
    }

    fun setColor(@ColorInt color: Int) {
        ivColor.background = ColorIndicatorDrawable(color)
        backgroundDrawable.paint.color = color
    }

    /**
     * Every label is restyled, so a day dropped from the set loses its highlight and an empty set
     * clears all seven. For example, {MONDAY, FRIDAY} highlights indices 0 and 4.
     */
    fun setDaysOfWeek(daysOfWeek: Set<DayOfWeek>) {
        forEachDayView { index, view ->
            applyDayStyle(
                view,
                daysOfWeek.contains(
                    DayOfWeek.values().getOrNull(index)
                )
            )
        }
    }
}
