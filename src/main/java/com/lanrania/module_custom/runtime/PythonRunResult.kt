/*
 * Holds one finished run's id, file, output, elapsed milliseconds and exit code.
 */
package com.lanrania.module_custom.runtime

data class PythonRunResult(
    val runId: String,
    val runFile: String,
    val output: PythonRunOutput,
    val durationMs: Long,
    val exitCode: Int
)
