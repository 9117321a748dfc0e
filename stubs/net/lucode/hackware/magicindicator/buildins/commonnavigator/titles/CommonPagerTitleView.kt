/*
 * Stand-in for MagicIndicator's CommonPagerTitleView: holds an inflated content layout and hands
 * the navigator's callbacks to its listener.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonPagerTitleView(context: Context) : FrameLayout(context), IPagerTitleView {
    interface OnPagerTitleChangeListener {
        fun onSelected(index: Int, totalCount: Int)
        fun onDeselected(index: Int, totalCount: Int)
        fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
        fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
    }

    var onPagerTitleChangeListener: OnPagerTitleChangeListener? = null

    /**
     * The library inflates without a parent and adds the result at full size, while this stub
     * inflates straight into the view, so the layout root's own parameters apply.
     */
    fun setContentView(layoutId: Int) {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutId, this, true)
    }

    override fun onSelected(index: Int, totalCount: Int) { onPagerTitleChangeListener?.onSelected(index, totalCount) }
    override fun onDeselected(index: Int, totalCount: Int) { onPagerTitleChangeListener?.onDeselected(index, totalCount) }
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        onPagerTitleChangeListener?.onLeave(index, totalCount, leavePercent, leftToRight)
    }
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        onPagerTitleChangeListener?.onEnter(index, totalCount, enterPercent, leftToRight)
    }
}
