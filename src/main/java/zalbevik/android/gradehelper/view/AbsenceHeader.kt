/*
 * Shows absence and tardy counts as two animated progress bars measured against adjustable limits.
 * setRecords counts ABSENT and TARDY entries, and setMaxValues changes the limits. Both then call
 * updateDisplay, which hides the whole view when both counts are zero; otherwise it rewrites the
 * texts and animates each bar from its current position. Clicks on the card are forwarded to
 * clickListener, which callers may set at any time after construction.
 */
package zalbevik.android.gradehelper.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R
import app.data.Attendance

class AbsenceHeader : LinearLayout {

    /**
     * These limits are used until setMaxValues replaces them.
     */
    private var maxAbsences = 14
    private var maxDelays = 14

    private var absences = 0
    private var delays = 0

    private lateinit var card: MaterialCardView
    private lateinit var tvYourAbsences: TextView
    private lateinit var tvYourDelays: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var delaysProgressBar: ProgressBar

    var clickListener: OnClickListener? = null

    /**
     * Only this two-argument constructor exists, which is the one the framework calls when
     * inflating the view from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.header_absence, this)

        card = findViewById(R.id.header_absence_card)
        tvYourAbsences = findViewById(R.id.header_absence_text)
        tvYourDelays = findViewById(R.id.header_delay_text)
        progressBar = findViewById(R.id.header_absence_progress)
        delaysProgressBar = findViewById(R.id.header_delay_progress)

        // A 0–1000 range gives the ratio finer steps than a 0–100 range would.
        progressBar.max = 1000
        delaysProgressBar.max = 1000

        // Only the progress layer of a LayerDrawable is tinted, so the track stays its own color;
        // any other drawable type is left untinted.
        val progressDrawable = progressBar.progressDrawable
        if (progressDrawable != null) {
            val layerDrawable = progressDrawable as? LayerDrawable
            if (layerDrawable != null) {
                val drawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                drawable?.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimary),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        val progressDrawable2 = delaysProgressBar.progressDrawable
        if (progressDrawable2 != null) {
            val layerDrawable = progressDrawable2 as? LayerDrawable
            if (layerDrawable != null) {
                val drawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                drawable?.setColorFilter(
                    ContextCompat.getColor(context, R.color.tertiary_40),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        // The lookup happens at click time, so clickListener can be set or replaced later, and a
        // null listener just ignores the click.
        findViewById<View>(R.id.absence_header_card).setOnClickListener { v ->
            clickListener?.onClick(v)
        }

        // Both counts are zero at this point, so the view starts out GONE until records arrive.
        updateDisplay()
    }

    private fun updateDisplay() {
        if (absences == 0 && delays == 0) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // The count is divided by its limit and scaled to the bar's 0–1000 range. For example, 7
        // absences with a limit of 14 give 0.5, which becomes a progress of 500.
        val absencesValue = absences.toFloat() / maxAbsences.toFloat()
        val progressAbsences = 1000 * absencesValue

        val delaysValue = delays / maxDelays.toFloat()
        val progressDelays = 1000 * delaysValue

        tvYourAbsences.text =
            String.format(context.getString(R.string.attendance_format_you_absences), absences, maxAbsences)
        tvYourDelays.text =
            String.format(context.getString(R.string.attendance_format_you_absences), delays, maxDelays)

        // A background thread waits 300 ms and then posts the animations to the main looper,
        // because view animators must run on the UI thread. Each animation starts from the bar's
        // current progress, so a later update continues from wherever the bar is.
        Thread {
            try {
                Thread.sleep(300)
            } catch (e: InterruptedException) {
            }
            Handler(context.mainLooper).post {
                val animator = android.animation.ObjectAnimator.ofInt(
                    progressBar,
                    "progress",
                    progressBar.progress,
                    progressAbsences.toInt()
                )
                // Both bars take 600 ms and slow down as they approach their target.
                animator.interpolator = android.view.animation.DecelerateInterpolator(1.25f)
                animator.duration = 600
                animator.start()

                val animator2 = android.animation.ObjectAnimator.ofInt(
                    delaysProgressBar,
                    "progress",
                    delaysProgressBar.progress,
                    progressDelays.toInt()
                )
                animator2.interpolator = android.view.animation.DecelerateInterpolator(1.25f)
                animator2.duration = 600
                animator2.start()
            }
        }.start()
    }

    fun setMaxValues(max: Int, maxDelays: Int) {
        this.maxAbsences = max
        this.maxDelays = maxDelays
        updateDisplay()
    }

    /**
     * Entries in any other category are ignored. An empty list gives zero for both counts, which
     * hides the view.
     */
    fun setRecords(list: List<Attendance>) {
        var absences = 0
        for (record in list.filter { it.category == Attendance.AttendanceStatus.ABSENT }) {
            absences++
        }
        this.absences = absences

        var delays = 0
        for (record in list.filter { it.category == Attendance.AttendanceStatus.TARDY }) {
            delays++
        }
        this.delays = delays

        updateDisplay()
    }

    fun setCardBackgroundColor(color: Int) {
        card.setCardBackgroundColor(color)
    }

    companion object
}
