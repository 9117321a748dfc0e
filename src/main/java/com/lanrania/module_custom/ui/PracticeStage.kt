/*
 * Holds a practice stage's id, title and subtitle as an immutable value.
 */
package com.lanrania.module_custom.ui

data class PracticeStage(
    val id: String,
    val title: String,
    val subtitle: String
)
