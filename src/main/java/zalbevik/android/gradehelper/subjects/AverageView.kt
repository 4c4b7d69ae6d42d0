/*
 * Displays a subject's overall, written and oral averages as grade text, with a circular progress
 * ring coloured by the overall average. Grade text and colour come from the helper returned by
 * MyApplication.getHelper. The text falls back to "-" when that helper is absent, when the average
 * is not positive, or when the conversion throws. The ring's progress is ten times the average on
 * a 0–1000 scale. It is set at once, or animated after a 300 ms pause taken on a background thread
 * and then posted back to the main looper.
 */
package zalbevik.android.gradehelper.subjects

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.view.circularprogressview.CustomCircularProgressView
import drawable.CircleBackgroundDrawable as ColorCircleDrawable

class AverageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var tvAverage: TextView
    private lateinit var tvOralAverage: TextView
    private lateinit var tvWrittenAverage: TextView
    private lateinit var pbAverage: CustomCircularProgressView
    private lateinit var ivColor: ImageView
    private lateinit var card: MaterialCardView

    init {
        initViews()
    }

    private fun initViews() {
        // Attaches the layout to this frame; every findViewById below depends on it being inflated
        // first.
        inflate(context, R.layout.average_view, this)
        tvAverage = findViewById(R.id.tv_average)
        tvWrittenAverage = findViewById(R.id.tv_written_average)
        tvOralAverage = findViewById(R.id.tv_oral_average)
        pbAverage = findViewById(R.id.pb_average)
        ivColor = findViewById(R.id.iv_subject_color)
        card = findViewById(R.id.card)

        // Despite its name, this holds a resolved colour int, not a resource id.
        val averageColor = ContextCompat.getColor(context, R.color.color_average)

        pbAverage.thicknessRatio = .22f
        // With a maximum of 1000 and progress set to average × 10, an average of 100 fills the
        // ring; 7.5 gives 75 of 1000.
        pbAverage.setMaxProgress(1000f)
        pbAverage.setProgressColor(averageColor)
        // The track reuses the same RGB at alpha 80 of 255, so it shows as a faint version of the
        // progress colour.
        pbAverage.setTrackColor(Color.argb(80, Color.red(averageColor), Color.green(averageColor), Color.blue(averageColor)))
    }


    private fun animateProgress(average: Double) {
        // Starts from the ring's current progress, so repeated calls continue from where it is
        // rather than from zero. ObjectAnimator finds the "progress" property through a matching
        // setter on the view.
        val progressAnim = ObjectAnimator.ofFloat(pbAverage, "progress", pbAverage.progress, average.toFloat() * 10f)
        progressAnim.interpolator = DecelerateInterpolator(1.25f)
        progressAnim.duration = 600
        progressAnim.start()
    }

    fun setWrittenAverage(average: Double) {
        // Non-positive averages show "-" without consulting the helper, so 0.0 displays "-". A
        // missing helper or an exception also yields "-".
        val txt = if (average > 0) {
            try {
                val helper = MyApplication.getHelper(context)
                helper?.getGrade(average.toFloat())
            } catch (e: Exception) {
                null
            }
        } else null
        tvWrittenAverage.text = txt ?: "-"
    }

    fun setOralAverage(average: Double) {
        val txt = if (average > 0) {
            try {
                val helper = MyApplication.getHelper(context)
                helper?.getGrade(average.toFloat())
            } catch (e: Exception) {
                null
            }
        } else null
        tvOralAverage.text = txt ?: "-"
    }

    fun setColor(color: Int) {
        ivColor.background = ColorCircleDrawable(color)
    }

    fun setCardBackgroundColor(color: Int) {
        card.setCardBackgroundColor(color)
    }

    fun setAverage(average: Double, animate: Boolean) {
        val helper = MyApplication.getHelper(context)
        // Unlike the written and oral setters, the null check on the helper is done here, before
        // the try.
        val txt = if (average > 0 && helper != null) {
            try {
                helper.getGrade(average.toFloat())
            } catch (e: Exception) {
                null
            }
        } else null
        // A colour is still chosen when the text is "-": the helper's getColor2 is used when it
        // exists, otherwise the default average colour.
        val mainColor = if (helper != null) helper.getColor2(context, average.toFloat()) else ContextCompat.getColor(context, R.color.color_average)
        val circleColor = Color.argb(80, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor))

        tvAverage.text = txt ?: "-"

        val bundle = Bundle()
        bundle.putInt(CustomCircularProgressView.MAIN_COLOR, mainColor)
        bundle.putInt(CustomCircularProgressView.TRACK_COLOR, circleColor)

        // Without animation, the progress goes into the same bundle, so the colours and the value
        // are applied in one setProperties call.
        if (!animate) {
            bundle.putFloat(CustomCircularProgressView.PROGRESS, average.toFloat() * 10f)
            pbAverage.setProperties(bundle)
        } else {
            // With animation, only the colours are applied now; the progress changes later through
            // animateProgress.
            pbAverage.setProperties(bundle)
            val runnable = Runnable { animateProgress(average) }
            // Each call starts a new thread, and that thread only waits; the animation itself is
            // posted back to the main looper.
            Thread { runAfterDelay(runnable) }.start()
        }
    }

    private fun runAfterDelay(animateRunnable: Runnable) {
        try {
            // An interruption only shortens the wait; the animation is still posted.
            Thread.sleep(300)
        } catch (ignored: InterruptedException) {
        }
        // Posting to the main looper starts the animator on the UI thread instead of on the worker
        // thread that slept.
        val handler = Handler(this@AverageView.context.mainLooper)
        handler.post(animateRunnable)
    }

    companion object
}
