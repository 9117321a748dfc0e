/*
 * Turns TextWatcher into one callback that gets the whole current text, with null as empty, on
 * each change; the other hooks do nothing.
 */
package com.lanrania.module_custom.ui.editor

import android.text.Editable
import android.text.TextWatcher

class SimpleTextWatcher(
    private val onChange: (String) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChange(s?.toString().orEmpty())
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
