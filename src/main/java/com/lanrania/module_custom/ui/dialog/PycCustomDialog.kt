/*
 * Builds and shows a themed practice dialog from either a Fragment or an Activity, both forwarding
 * to one private builder. The builder fills the eyebrow, title and subtitle, makes the close and
 * secondary buttons dismiss, runs the caller's configure callback, then shows the dialog and sizes
 * its window. Binding extensions append selectable messages and tappable option rows to the
 * content container, so callers use them inside configure.
 */
package com.lanrania.module_custom.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.DialogPracticeCustomBinding
import com.lanrania.module_custom.ui.workspace.PycUi
import kotlin.math.roundToInt

/**
 * Gets its context through requireContext(), so it throws if the fragment is not attached.
 */
internal fun Fragment.showPycCustomDialog(
    title: String,
    subtitle: String,
    eyebrow: String,
    heightRatio: Float = 0.56f,
    maxHeightDp: Int = 640,
    cancelOnTouchOutside: Boolean = true,
    configure: (Dialog, DialogPracticeCustomBinding) -> Unit
): Dialog = showPycCustomDialogInternal(
    context = requireContext(),
    resources = resources,
    inflater = layoutInflater,
    title = title,
    subtitle = subtitle,
    eyebrow = eyebrow,
    heightRatio = heightRatio,
    maxHeightDp = maxHeightDp,
    cancelOnTouchOutside = cancelOnTouchOutside,
    configure = configure
)

/**
 * The activity itself serves as the dialog context.
 */
internal fun FragmentActivity.showPycCustomDialog(
    title: String,
    subtitle: String,
    eyebrow: String,
    heightRatio: Float = 0.56f,
    maxHeightDp: Int = 640,
    cancelOnTouchOutside: Boolean = true,
    configure: (Dialog, DialogPracticeCustomBinding) -> Unit
): Dialog = showPycCustomDialogInternal(
    context = this,
    resources = resources,
    inflater = layoutInflater,
    title = title,
    subtitle = subtitle,
    eyebrow = eyebrow,
    heightRatio = heightRatio,
    maxHeightDp = maxHeightDp,
    cancelOnTouchOutside = cancelOnTouchOutside,
    configure = configure
)

private fun showPycCustomDialogInternal(
    context: Context,
    resources: Resources,
    inflater: LayoutInflater,
    title: String,
    subtitle: String,
    eyebrow: String,
    heightRatio: Float,
    maxHeightDp: Int,
    cancelOnTouchOutside: Boolean,
    configure: (Dialog, DialogPracticeCustomBinding) -> Unit
): Dialog {
    val binding = DialogPracticeCustomBinding.inflate(inflater)
    val dialog = Dialog(context, R.style.PycPracticeDialogTheme).apply {
        setContentView(binding.root)
        setCanceledOnTouchOutside(cancelOnTouchOutside)
    }
    binding.dialogEyebrow.text = eyebrow
    binding.dialogTitle.text = title
    binding.dialogSubtitle.text = subtitle
    binding.dialogClose.setOnClickListener { dialog.dismiss() }
    // Both buttons dismiss by default, but configure runs afterward and can replace these
    // listeners, because setOnClickListener keeps only the last one.
    binding.dialogSecondaryAction.setOnClickListener { dialog.dismiss() }
    // Runs before show() so content and listeners are in place when the dialog appears.
    configure(dialog, binding)
    dialog.show()
    val metrics = resources.displayMetrics
    val density = metrics.density
    // Height is the smaller of the screen share and the dp cap: a 2400 px screen at ratio 0.56
    // gives 1344 px, and 640 dp at density 3 gives 1920 px, so 1344 px is used.
    val desiredHeight = (metrics.heightPixels * heightRatio).roundToInt()
    val maxHeight = (maxHeightDp * density).roundToInt()
    // Window is nullable, so these settings are skipped when the dialog has none.
    dialog.window?.apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setDimAmount(0.72f)
        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Leaves 16 dp on each side: a 1080 px wide screen at density 3 gives 1080 − 96 = 984 px.
        setLayout(
            metrics.widthPixels - (32 * density).roundToInt(),
            minOf(desiredHeight, maxHeight)
        )
        attributes = attributes.apply { gravity = Gravity.CENTER }
        decorView.elevation = 18 * density
    }
    return dialog
}

/**
 * Appends a selectable, full-width message below any existing content, and passes mono on to
 * ui.text.
 */
internal fun DialogPracticeCustomBinding.addPycDialogMessage(ui: PycUi, message: String, mono: Boolean = false) {
    dialogContent.addView(
        ui.text(message, 13f, R.color.pyc_ink_soft, mono = mono).apply {
            setLineSpacing(ui.dp(4).toFloat(), 1f)
            setTextIsSelectable(true)
        },
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    )
}

/**
 * Appends a full-width option row and returns it; a selected option gets a check mark prefix and
 * the brand color.
 */
internal fun DialogPracticeCustomBinding.addPycDialogOption(
    ui: PycUi,
    label: String,
    selected: Boolean = false,
    onClick: () -> Unit
): View = ui.text(
    if (selected) "✓  $label" else label,
    14f,
    if (selected) R.color.pyc_brand else R.color.pyc_ink_soft,
    semibold = true
).apply {
    gravity = Gravity.CENTER_VERTICAL
    minHeight = ui.dp(52)
    setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(10))
    background = ContextCompat.getDrawable(root.context, R.drawable.pyc_bg_dialog_option)
    isClickable = true
    isFocusable = true
    // The click only runs onClick, so the dialog stays open unless the callback dismisses it.
    setOnClickListener { onClick() }
    dialogContent.addView(
        this,
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { bottomMargin = ui.dp(8) }
    )
}
