/*
 * Groups an editor's selection range and vertical scroll offset as one value.
 */
package com.lanrania.module_custom.ui.workspace

data class EditorViewport(
    val selectionStart: Int,
    val selectionEnd: Int,
    val scrollY: Int,
)
