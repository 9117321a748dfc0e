/*
 * Adapts leaveEditor() into a zero-argument () -> Unit bound to one fragment, so it can be passed
 * as a callback.
 */
package com.lanrania.module_custom.ui.editor

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to EditorFragment.leaveEditor().
internal class BuildEditorLeaveReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    EditorFragment::class.java,
    "leaveEditor",
    "leaveEditor()V",
    0
), Function0<Any?> {
    /**
     * Throws ClassCastException if the receiver is not an EditorFragment.
     */
    override fun invoke() {
        (receiver as EditorFragment).leaveEditor()
    }
}
