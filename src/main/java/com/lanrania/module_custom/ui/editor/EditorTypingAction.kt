/*
 * Typing results: insert a closing character at a position, or step over one already there.
 */
package com.lanrania.module_custom.ui.editor

sealed interface EditorTypingAction {
    data class InsertClosing(val position: Int, val character: Char) : EditorTypingAction
    data class SkipExistingClosing(val position: Int) : EditorTypingAction
}
