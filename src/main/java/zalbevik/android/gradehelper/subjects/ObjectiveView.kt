/*
 * Card view that compares a current average with a target grade: a progress bar shows how close
 * the average is to the objective, and two text views show both as grades. The owner pushes data
 * in through setAverage, setObjective and setContents, and each of the first two stores its value
 * and redraws the bar through updateProgress. Two bottom-sheet dialogs hang off the card's
 * buttons. The average dialog hands its OK press to the callback from setOnPositiveCallback. The
 * objective dialog recomputes a required-grade description from the stored contents and objective
 * when it opens and whenever its fields change.
 */
package zalbevik.android.gradehelper.subjects

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import com.google.android.material.card.MaterialCardView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.GradeCalculator
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale
import app.data.Grade

class ObjectiveView : FrameLayout {

    /**
     * Run by the average dialog's OK button. While it is null, OK does nothing and the sheet stays
     * open, because auto dismiss is off.
     */
    private var callback: ((MaterialDialog) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private lateinit var pbObjective: ProgressBar
    private lateinit var tvYourAverage: TextView
    private lateinit var tvYourObjective: TextView
    private lateinit var card: MaterialCardView

    /**
     * Last values from setAverage and setObjective; while either is null, updateProgress draws an
     * empty bar.
     */
    private var average: Float? = null
    private var objective: Float? = null
    /**
     * Grades passed to the required-grade calculation in the objective dialog; empty until
     * setContents is called.
     */
    private var contents: List<Grade> = ArrayList()

    private fun initViews() {
        inflate(context, R.layout.view_objective, this)
        pbObjective = findViewById(R.id.progressBar)
        tvYourAverage = findViewById(R.id.tvYourAverage)
        tvYourObjective = findViewById(R.id.tvYourObjective)
        card = findViewById(R.id.card)
        findViewById<View>(R.id.btnAddYourAverage).setOnClickListener { showAverageDialog() }
        findViewById<View>(R.id.btnEditYourObjective).setOnClickListener { showObjectiveDialog() }
        // Progress runs in thousandths so the ratio average/objective keeps three decimals, e.g.
        // 0.875 becomes 875.
        pbObjective.max = 1_000
    }

    private fun showAverageDialog() {
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.customView(R.layout.dialog_average, null, true)
        dialog.cornerRadius(null, R.dimen.default_card_corners)
        // Buttons no longer close the sheet on their own: OK leaves closing to the callback, and
        // Cancel closes it through DismissAction.
        dialog.noAutoDismiss()
        dialog.title(R.string.action_set)
        dialog.positiveButton(R.string.action_ok, null) { callback?.invoke(it) }
        dialog.negativeButton(R.string.action_cancel, null, DismissAction)
        val customView = dialog.getCustomView()
        val editText = customView.findViewById<EditText>(R.id.editTextInput)
        val helper = MyApplication.getHelper(context)
        // The keyboard type follows the grade scale type; with no scale or another type, the field
        // keeps its layout default.
        when (helper?.type) {
            GradeScale.GradeType.NUMERIC -> {
                editText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            GradeScale.GradeType.TEXT -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            GradeScale.GradeType.TEXT_ALL_CAPS -> {
                editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                editText.filters = arrayOf(InputFilter.AllCaps())
            }
            else -> {
            }
        }
        // Focus is requested only once the sheet is shown.
        dialog.onShow(FocusInputAction(customView))
        dialog.show()
    }

    private fun showObjectiveDialog() {
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.customView(R.layout.dialog_objective, null, false)
        dialog.cornerRadius(null, R.dimen.default_card_corners)
        val customView = dialog.getCustomView()
        val tvObjective = customView.findViewById<TextView>(R.id.tvObjective)
        val editTextObjective = customView.findViewById<EditText>(R.id.editTextObjective)
        val editTextMax = customView.findViewById<EditText>(R.id.editTextMax)
        val btnNegative = customView.findViewById<Button>(R.id.btnNegative)
        val btnPositive = customView.findViewById<Button>(R.id.btnPositive)
        val layoutMax = customView.findViewById<View>(R.id.layoutMax)

        // Default maximum; the calculation also falls back to 100 whenever this field does not
        // parse as an integer.
        editTextMax.setText("100")

        // The max field starts hidden; btnPositive acts as the show/hide toggle for it, and its
        // label follows the visibility.
        layoutMax.visibility = View.GONE
        btnPositive.text =
            resources.getString(if (layoutMax.visibility == VISIBLE) R.string.action_more_options_hide else R.string.action_more_options_show)
        btnNegative.setOnClickListener { dialog.dismiss() }
        btnPositive.setOnClickListener {
            layoutMax.visibility = if (layoutMax.visibility == VISIBLE) GONE else VISIBLE
            btnPositive.text =
                resources.getString(if (layoutMax.visibility == VISIBLE) R.string.action_more_options_hide else R.string.action_more_options_show)
        }

        // Recomputes the description from both fields. Empty or non-integer input becomes null, so
        // a decimal like 7.5 in editTextObjective passes null, while an unparsable max falls back
        // to 100.
        val runnable = Runnable {
            val inputObjective = try {
                editTextObjective.text.toString().toInt()
            } catch (e: Exception) {
                null
            }
            val inputMax = try {
                editTextMax.text.toString().toInt()
            } catch (e: Exception) {
                null
            }

            // With no objective set, the text view keeps whatever the layout gave it.
            objective?.let { objectiveValue ->
                tvObjective.text = GradeCalculator.describeRequiredGrade(
                    context,
                    contents,
                    objectiveValue.toDouble(),
                    inputMax?.toDouble() ?: 100.0,
                    inputObjective
                )
            }
        }
        // One watcher serves both fields, so editing either reruns the calculation.
        val textWatcher = TextChangeWatcher(runnable)
        editTextObjective.addTextChangedListener(textWatcher)
        editTextMax.addTextChangedListener(textWatcher)

        // Runs the calculation once on show so the text is filled before any edit.
        dialog.onShow(RunAction(runnable))

        dialog.show()
    }

    /**
     * Fills the bar to min(average / objective, 1) in thousandths. For example, average 7 and
     * objective 8 give 875, while average 9 gives 1.125, which is capped to 1000. A missing value
     * on either side gives 0.
     */
    private fun updateProgress(animate: Boolean) {
        val progress = objective?.let { objectiveValue ->
            average?.let { averageValue ->
                minOf(
                    averageValue.div(
                        objectiveValue
                    ), 1f
                ).times(1_000)
            }
        }

        if (!animate) {
            pbObjective.progress = progress?.toInt() ?: 0
            return
        }

        // The delay runs on a worker thread so the UI thread is not blocked; the animator must
        // start on the main looper because it touches the view.
        Thread {
            try {
                Thread.sleep(300)
            } catch (e: InterruptedException) {
                // No problem
            }

            Handler(context.mainLooper).post {
                // Animates from the bar's present value, so each update moves on from wherever the
                // bar stands.
                val animator = ObjectAnimator.ofInt(
                    pbObjective,
                    "progress",
                    pbObjective.progress,
                    progress?.toInt() ?: 0
                )
                animator.interpolator = DecelerateInterpolator(1.25f)
                animator.duration = 600
                animator.start()
            }
        }.start()
    }

    fun setAverage(value: Float, animate: Boolean) {
        average = value

        val helper = MyApplication.getHelper(context)
        // Only positive averages are turned into a grade; zero, a negative value, no scale or a
        // getGrade failure all show a dash.
        val averageText = if (value > 0 && helper != null) {
            try {
                helper.getGrade(value)
            } catch (e: Exception) {
                null
            }
        } else null
        tvYourAverage.text = averageText ?: "-"

        // With animate false the bar is set directly, without animation.
        updateProgress(animate)
    }

    fun setObjective(value: Float?, animate: Boolean) {
        objective = value

        val helper = MyApplication.getHelper(context)
        // Same rule as setAverage; null also clears the stored objective, which empties the bar.
        val averageText = if (value != null && value > 0 && helper != null) {
            try {
                helper.getGrade(value)
            } catch (e: Exception) {
                null
            }
        } else null
        tvYourObjective.text = averageText ?: "-"

        updateProgress(animate)
    }

    /**
     * Set background color
     * @param color Color to apply to background
     */
    fun setCardBackgroundColor(@ColorInt color: Int) {
        card.setCardBackgroundColor(color)
    }

    fun setColor(@ColorInt color: Int) {
        // Only tints the progress layer, and only when the drawable is a LayerDrawable; otherwise
        // the call does nothing.
        val drawable = pbObjective.progressDrawable as? LayerDrawable
        (drawable?.findDrawableByLayerId(android.R.id.progress))?.setColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Accepts strings Color.parseColor understands; anything else is ignored and the old color
     * stays.
     */
    fun setColor(color: String) {
        try {
            setColor(Color.parseColor(color))
        } catch (ignored: Exception) {
        }
    }

    /**
     * Read each time the objective dialog recalculates, so it should be set before that dialog
     * opens.
     */
    fun setContents(contents: List<Grade>) {
        this.contents = contents
    }

    fun setOnPositiveCallback(callback: ((MaterialDialog) -> Unit)) {
        this.callback = callback
    }

    companion object
}
