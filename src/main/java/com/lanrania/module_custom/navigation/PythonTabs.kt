/*
 * Supplies the fixed list of four main tabs (项目, 练习, 扩展, 更多), each with a selected and a normal
 * mipmap icon, in the shape PythonMainTabAdapter takes.
 */
package com.lanrania.module_custom.navigation

import com.lanrania.module_custom.R

object PythonTabs {
    /**
     * A new list is built on every call. Its order sets each tab's index, so it must follow the
     * ViewPager's page order.
     */
    fun main(): List<PythonTabSpec> = listOf(
        PythonTabSpec(
            name = "项目",
            selectedIcon = R.mipmap.pyc_tab_project_selected,
            normalIcon = R.mipmap.pyc_tab_project_normal
        ),
        PythonTabSpec(
            name = "练习",
            selectedIcon = R.mipmap.pyc_tab_practice_selected,
            normalIcon = R.mipmap.pyc_tab_practice_normal
        ),
        PythonTabSpec(
            name = "扩展",
            selectedIcon = R.mipmap.pyc_tab_extensions_selected,
            normalIcon = R.mipmap.pyc_tab_extensions_normal
        ),
        PythonTabSpec(
            name = "更多",
            selectedIcon = R.mipmap.pyc_tab_more_selected,
            normalIcon = R.mipmap.pyc_tab_more_normal
        )
    )
}
