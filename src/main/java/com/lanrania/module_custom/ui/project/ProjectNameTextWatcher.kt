/*
 * Copies the field's text into the fragment's model.projectName after every edit. The model then
 * tracks the field without reading it back.
 */
package com.lanrania.module_custom.ui.project

import android.text.Editable
import android.text.TextWatcher

internal class ProjectNameTextWatcher(
    private val fragment: ProjectFlowFragment
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is stored as an empty string.
        fragment.model.projectName = s?.toString().orEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
