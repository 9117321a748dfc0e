/*
 * Forwards each click on an editor view to EditorFragment.handleEditorClick, passing the fragment,
 * the edit field, two labels and a shared flag.
 */
package com.lanrania.module_custom.ui.editor

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class EditorFragmentClickListener(
    private val programmaticEdit: Ref.BooleanRef,
    private val fragment: EditorFragment,
    private val editText: EditText,
    private val fileLabel: TextView,
    private val statusLabel: TextView
) : View.OnClickListener {
    /**
     * The programmaticEdit flag is a mutable boolean holder, so whatever the handler sets in it is
     * seen by later clicks.
     */
    override fun onClick(view: View) {
        EditorFragment.handleEditorClick(
            programmaticEdit,
            fragment,
            editText,
            fileLabel,
            statusLabel,
            view
        )
    }
}
