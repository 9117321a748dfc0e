/*
 * Events of a Python run: runtime readiness with its capabilities, streamed output, input prompts
 * keyed by run and request id, and completion with a result or a failure.
 */
package com.lanrania.module_custom.runtime

sealed interface PythonRunEvent {
    data class RuntimeReady(val capabilities: PythonRuntimeCapabilities) : PythonRunEvent
    data class Output(
        val runId: String,
        val stream: PythonOutputStream,
        val text: String,
    ) : PythonRunEvent
    data class InputRequested(
        val runId: String,
        val requestId: String,
        val prompt: String,
    ) : PythonRunEvent
    data class Completed(val result: PythonRunResult) : PythonRunEvent
    data class Failed(val failure: PythonRunFailure) : PythonRunEvent
}
