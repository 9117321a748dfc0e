/*
 * Stand-in for MagicIndicator's pager binding: the indicator follows the pager's selected page.
 */
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

object ViewPagerHelper {
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = magicIndicator.onPageSelected(position)
        })
        magicIndicator.onPageSelected(viewPager.currentItem)
    }
}
