/*
 * Pager adapter over a fixed list of fragments; behavior is FragmentPagerAdapter's resume
 * behaviour flag (1 resumes only the current page).
 */
package com.lanrania.module_host.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DefaultViewPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
