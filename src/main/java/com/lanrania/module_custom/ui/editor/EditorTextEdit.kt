/*
 * Holds one replacement over [start, endExclusive) and the selection to set after it.
 */
package com.lanrania.module_custom.ui.editor

data class EditorTextEdit(
    val start: Int,
    val endExclusive: Int,
    val replacement: String,
    val selectionStart: Int,
    val selectionEnd: Int
)
