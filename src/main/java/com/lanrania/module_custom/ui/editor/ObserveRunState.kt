/*
 * Suspends while collecting runner.state, rendering each state until the flow ends.
 */
package com.lanrania.module_custom.ui.editor

internal suspend fun EditorFragment.observeRunState() {
    runner.state.collect(RunStateCollector(this@observeRunState))
}
