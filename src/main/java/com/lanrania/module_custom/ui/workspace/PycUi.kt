/*
 * Small code-built view kit for the workspace screens and dialogs: density conversion, styled
 * texts, input fields, rounded colour shapes, tinted icons and dividers. Colours come from the
 * module's resources.
 */
package com.lanrania.module_custom.ui.workspace

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanrania.module_custom.R

class PycUi(val context: Context) {
    fun dp(value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    fun text(
        text: CharSequence,
        sizeSp: Float,
        colorRes: Int,
        semibold: Boolean = false,
        centered: Boolean = false,
        mono: Boolean = false,
    ): TextView = TextView(context).apply {
        this.text = text
        textSize = sizeSp
        setTextColor(context.getColor(colorRes))
        typeface = Typeface.create(if (mono) Typeface.MONOSPACE else Typeface.DEFAULT, if (semibold) Typeface.BOLD else Typeface.NORMAL)
        if (centered) gravity = Gravity.CENTER
    }

    fun field(value: String, hint: String): EditText = EditText(context).apply {
        setText(value)
        this.hint = hint
        textSize = 14f
        isSingleLine = true
        setTextColor(context.getColor(R.color.pyc_ink))
        setHintTextColor(context.getColor(R.color.pyc_muted))
        background = shape(R.color.pyc_surface, 10)
        setPadding(dp(12), 0, dp(12), 0)
    }

    fun shape(colorRes: Int, radiusDp: Int): GradientDrawable = GradientDrawable().apply {
        setColor(context.getColor(colorRes))
        cornerRadius = dp(radiusDp).toFloat()
    }

    fun icon(drawableRes: Int, tintRes: Int, sizeDp: Int): ImageView = ImageView(context).apply {
        setImageResource(drawableRes)
        setColorFilter(context.getColor(tintRes))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        val padding = ((dp(32) - dp(sizeDp)) / 2).coerceAtLeast(0)
        setPadding(padding, padding, padding, padding)
    }

    fun divider(): View = View(context).apply {
        setBackgroundColor(context.getColor(R.color.pyc_line))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.coerceAtLeast(dp(1) / 2))
    }
}
