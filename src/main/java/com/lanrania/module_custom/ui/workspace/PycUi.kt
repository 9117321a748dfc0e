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
import android.widget.ScrollView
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

    fun button(label: String, primary: Boolean = false, onClick: () -> Unit): TextView =
        text(label, 15f, if (primary) R.color.pyc_on_brand else R.color.pyc_ink, semibold = true, centered = true).apply {
            background = shape(if (primary) R.color.pyc_brand else R.color.pyc_surface, 12)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setOnClickListener { onClick() }
        }

    /** A scrolling screen: a header with a back icon and the title, then the column that [body] fills. */
    fun page(title: String, onBack: () -> Unit, body: LinearLayout.() -> Unit): View {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(12), dp(20), dp(24))
        }
        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(icon(R.drawable.pyc_ic_close, R.color.pyc_ink, 20).apply { setOnClickListener { onBack() } }, LinearLayout.LayoutParams(dp(32), dp(32)))
            addView(text(title, 20f, R.color.pyc_ink, semibold = true).apply { setPadding(dp(12), 0, 0, 0) })
        }
        column.add(header, 0)
        column.body()
        return ScrollView(context).apply {
            setBackgroundColor(context.getColor(R.color.pyc_app_bg))
            isFillViewport = true
            addView(column)
        }
    }

    /** Adds [view] at full width, [topDp] below the view before it. */
    fun LinearLayout.add(view: View, topDp: Int = 12): View = view.also {
        addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(topDp) })
    }

    fun divider(): View = View(context).apply {
        setBackgroundColor(context.getColor(R.color.pyc_line))
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1.coerceAtLeast(dp(1) / 2))
    }
}
