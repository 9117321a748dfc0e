/*
 * Describes one navigation tab: its label and the drawable resource ids for its selected and
 * normal icons.
 */
package com.lanrania.module_custom.navigation

data class PythonTabSpec(
    val name: String,
    val selectedIcon: Int,
    val normalIcon: Int
)
