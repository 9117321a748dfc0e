/*
 * Stand-in for MagicIndicator's navigator adapter: the count, an optional indicator and one title
 * view per index.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator?
}
