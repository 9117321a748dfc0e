package com.lanrania.module_custom.ui.editor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PythonEditorTextToolsTest {
    @Test
    fun bracketPairing() {
        assertEquals(EditorTypingAction.InsertClosing(6, ')'), PythonEditorTextTools.typingAction("print", "print(", 5, 0, 1, true))
        assertEquals(EditorTypingAction.SkipExistingClosing(6), PythonEditorTextTools.typingAction("print()", "print())", 6, 0, 1, true))
        assertNull(PythonEditorTextTools.typingAction("print", "print(", 5, 0, 1, false))
    }
}
