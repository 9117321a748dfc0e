/*
 * Describes each stage of a Python run as one sealed set of states, so a `when` over them can be
 * exhaustive without an else branch. All states except Idle and Initializing carry the runtime
 * capabilities.
 */
package com.lanrania.module_custom.runtime

sealed interface PythonRunState {
    data object Idle : PythonRunState
    data class Initializing(val phase: String, val progress: Int) : PythonRunState
    data class Ready(val capabilities: PythonRuntimeCapabilities) : PythonRunState
    data class Running(
        val runId: String,
        val runFile: String,
        val startedAtEpochMs: Long,
        val output: PythonRunOutput,
        val capabilities: PythonRuntimeCapabilities
    ) : PythonRunState
    /**
     * Keeps the run's id, file, start time and output alongside the pending request id and prompt.
     */
    data class WaitingForInput(
        val runId: String,
        val runFile: String,
        val requestId: String,
        val prompt: String,
        val startedAtEpochMs: Long,
        val output: PythonRunOutput,
        val capabilities: PythonRuntimeCapabilities
    ) : PythonRunState
    /**
     * The force flag tells a hard stop from a soft one.
     */
    data class Stopping(
        val runId: String,
        val runFile: String,
        val force: Boolean,
        val output: PythonRunOutput,
        val capabilities: PythonRuntimeCapabilities
    ) : PythonRunState
    /**
     * Wraps a PythonRunResult rather than repeating its fields.
     */
    data class Completed(
        val result: PythonRunResult,
        val capabilities: PythonRuntimeCapabilities
    ) : PythonRunState
    data class Failed(
        val failure: PythonRunFailure,
        val capabilities: PythonRuntimeCapabilities
    ) : PythonRunState
}
