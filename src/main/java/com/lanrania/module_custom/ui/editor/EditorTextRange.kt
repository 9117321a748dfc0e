/*
 * Half-open span: start is included and endExclusive is not, so equal values mean empty.
 */
package com.lanrania.module_custom.ui.editor

data class EditorTextRange(val start: Int, val endExclusive: Int)
