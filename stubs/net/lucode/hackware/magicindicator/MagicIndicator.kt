/*
 * Stand-in for the MagicIndicator tab bar library, which is not served: a container that holds
 * one navigator and passes the pager's selection on to it.
 */
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var navigator: CommonNavigator? = null
        set(value) {
            removeAllViews()
            field = value
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
