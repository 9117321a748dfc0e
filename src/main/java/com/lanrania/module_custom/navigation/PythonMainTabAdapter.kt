/*
 * Builds the MagicIndicator tab titles for a ViewPager from a fixed list of PythonTabSpec, one
 * custom title view per entry and no indicator. Each title view inflates an icon-and-name layout
 * and jumps the pager to its own index when clicked. It then restyles itself when the navigator
 * reports it selected or deselected. Tab i always drives page i, so the list order must match the
 * pager's pages.
 */
package com.lanrania.module_custom.navigation

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.lanrania.module_custom.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class PythonMainTabAdapter(
    private val viewPager: ViewPager,
    private val tabs: List<PythonTabSpec>
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = tabs.size

    /**
     * No indicator is supplied, so selection shows only through each title view's own styling.
     */
    override fun getIndicator(context: Context): IPagerIndicator? = null

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // The navigator asks for indexes from zero to below getCount, so this lookup stays within
        // the list.
        val tab = tabs[index]
        val titleView = CommonPagerTitleView(context)
        titleView.setContentView(R.layout.pyc_tab_item_layout)
        val tabContent = titleView.findViewById<LinearLayout>(R.id.tabContent)
        val tabIcon = titleView.findViewById<ImageView>(R.id.ivTabIcon)
        val tabName = titleView.findViewById<TextView>(R.id.tvTabName)
        // Both colors are resolved once per title and captured by the listener below.
        val selectedColor = ContextCompat.getColor(context, R.color.pyc_brand)
        val normalColor = ContextCompat.getColor(context, R.color.pyc_muted)

        titleView.contentDescription = tab.name
        titleView.setFocusable(true)
        // The title starts in the unselected look until onSelected runs for it.
        tabIcon.setImageResource(tab.normalIcon)
        tabName.text = tab.name
        // Passing false switches pages without a scroll animation; the restyling comes through the
        // selection callbacks, not from here.
        titleView.setOnClickListener { viewPager.setCurrentItem(index, false) }
        titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
            override fun onSelected(index: Int, totalCount: Int) {
                // Each callback sets the same five attributes, so selecting and deselecting fully
                // undo each other.
                tabContent.setBackgroundResource(R.drawable.pyc_bg_tab_selected)
                tabIcon.setImageResource(tab.selectedIcon)
                tabName.setTextColor(selectedColor)
                tabName.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                titleView.setSelected(true)
            }

            override fun onDeselected(index: Int, totalCount: Int) {
                tabContent.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                tabIcon.setImageResource(tab.normalIcon)
                tabName.setTextColor(normalColor)
                tabName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                titleView.setSelected(false)
            }

            // Scroll progress is ignored, so the styling changes only at the moment of selection,
            // never part-way.
            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) = Unit

            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) = Unit
        }
        return titleView
    }
}
