/*
 * Stand-in for MagicIndicator's CommonNavigator: lays out the adapter's title views in a row
 * (equal widths in adjust mode) and tells each one whether it is selected.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    private val titleContainer = LinearLayout(context)
    private var selectedIndex = 0
    var isAdjustMode = false
    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            if (isAttachedToWindow) buildTitles()
        }

    init {
        addView(titleContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        buildTitles()
    }

    /**
     * Unlike the library navigator, this stub never calls the adapter's getIndicator, has no
     * scrolling row, and never calls onEnter or onLeave, so titles get only onSelected and
     * onDeselected.
     */
    private fun buildTitles() {
        titleContainer.removeAllViews()
        val adapter = adapter ?: return
        for (index in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, index) as View
            val params = if (isAdjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            titleContainer.addView(title, params)
        }
        applySelection()
    }

    fun onPageSelected(position: Int) {
        selectedIndex = position
        applySelection()
    }

    private fun applySelection() {
        val count = titleContainer.childCount
        for (index in 0 until count) {
            val title = titleContainer.getChildAt(index) as IPagerTitleView
            if (index == selectedIndex) title.onSelected(index, count) else title.onDeselected(index, count)
        }
    }
}
