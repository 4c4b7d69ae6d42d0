/*
 * Stand-in for com.github.clans.fab.FloatingActionMenu (Clans' FloatingActionButton library), which is
 * not served here. The buttons declared inside it form a column above a round menu button; the column
 * shows while the menu is open. A tap on the menu button toggles the menu unless a click listener
 * replaces that. Only the members the app calls.
 */
package com.github.clans.fab

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FloatingActionMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface OnMenuToggleListener {
        fun onMenuToggle(opened: Boolean)
    }

    private val items = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.END
        visibility = GONE
    }

    private val menuButton = FloatingActionButton(context).apply {
        setImageResource(android.R.drawable.ic_input_add)
        setOnClickListener { toggle(true) }
    }

    private var toggleListener: OnMenuToggleListener? = null

    var isOpened: Boolean = false
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.END
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The declared buttons move into the column; each keeps its own visibility.
        val declared = (0 until childCount).map { getChildAt(it) }
        removeAllViews()
        declared.forEach { items.addView(it) }
        addView(items, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(menuButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun open(animate: Boolean) = setOpened(true)

    fun close(animate: Boolean) = setOpened(false)

    fun toggle(animate: Boolean) = setOpened(!isOpened)

    private fun setOpened(opened: Boolean) {
        if (opened == isOpened) return
        isOpened = opened
        items.visibility = if (opened) VISIBLE else GONE
        toggleListener?.onMenuToggle(opened)
    }

    fun setOnMenuToggleListener(listener: OnMenuToggleListener?) {
        toggleListener = listener
    }

    fun setOnMenuButtonClickListener(listener: View.OnClickListener?) {
        menuButton.setOnClickListener(listener)
    }

    fun setLabelTypeface(typeface: Typeface?) {
        for (i in 0 until items.childCount) (items.getChildAt(i) as? TextView)?.typeface = typeface
    }

    fun showMenuButton(animate: Boolean) {
        if (animate) menuButton.show() else menuButton.visibility = VISIBLE
    }

    fun hideMenuButton(animate: Boolean) {
        close(animate)
        if (animate) menuButton.hide() else menuButton.visibility = GONE
    }
}
