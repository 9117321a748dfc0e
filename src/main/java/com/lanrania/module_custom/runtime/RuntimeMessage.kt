/*
 * Defines the closed set of events a Python runtime reports: bridge and runtime readiness, init
 * progress, run start, output, input requests, stops, completion and errors. Being sealed, a when
 * over these variants can be exhaustive.
 */
package com.lanrania.module_custom.runtime

internal sealed interface RuntimeMessage {
    data class Output(
        val runId: String,
        val stream: PythonOutputStream,
        val text: String,
    ) : RuntimeMessage

    data class InputRequest(
        val runId: String,
        val requestId: String,
        val prompt: String,
    ) : RuntimeMessage

    data class RunStarted(val runId: String) : RuntimeMessage
    data class InitProgress(val phase: String, val progress: Int) : RuntimeMessage
    data class RunStopped(val runId: String, val hard: Boolean) : RuntimeMessage
    data class RunCompleted(
        val runId: String,
        val exitCode: Int,
        val durationMs: Long,
        val truncated: Boolean,
    ) : RuntimeMessage

    data object BridgeReady : RuntimeMessage

    data class RuntimeReady(val capabilities: PythonRuntimeCapabilities) : RuntimeMessage

    /**
     * runId is nullable, so an error need not belong to a run; recoverable and runtimeUsable are
     * reported as separate flags.
     */
    data class Error(
        val operation: String,
        val runId: String?,
        val code: String,
        val message: String,
        val traceback: String,
        val file: String?,
        val line: Int?,
        val recoverable: Boolean,
        val runtimeUsable: Boolean,
    ) : RuntimeMessage
}
