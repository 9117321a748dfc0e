/*
 * Describes a failed run. Run id and run file may be null, and traceback, location and captured
 * output default to empty or null.
 */
package com.lanrania.module_custom.runtime

data class PythonRunFailure(
    val runId: String?,
    val runFile: String?,
    val kind: PythonRunFailureKind,
    val friendlyMessage: String,
    val technicalDetail: String = "",
    val runFileReference: String? = null,
    val line: Int? = null,
    val output: PythonRunOutput = PythonRunOutput(),
    val recoverable: Boolean,
    val runtimeUsable: Boolean,
)
