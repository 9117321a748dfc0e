/*
 * Passes each PythonRunState from the collected flow to the fragment's renderRunState, in order.
 */
package com.lanrania.module_custom.ui.editor

import com.lanrania.module_custom.runtime.PythonRunState
import kotlinx.coroutines.flow.FlowCollector

internal class RunStateCollector(private val fragment: EditorFragment) : FlowCollector<PythonRunState> {
    override suspend fun emit(value: PythonRunState) {
        fragment.renderRunState(value)
    }
}
