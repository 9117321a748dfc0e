package com.lanrania.module_custom.ui.project

/**
 * Passes each emitted runner state to renderRuntimeInitialization and suspends while collecting.
 */
internal suspend fun ProjectFlowFragment.observeRuntimeInitialization() {
    runner.state.collect { runtimeState ->
        renderRuntimeInitialization(runtimeState)
    }
}
