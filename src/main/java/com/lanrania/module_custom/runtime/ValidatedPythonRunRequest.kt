package com.lanrania.module_custom.runtime

/** A run request that has already been validated. */
data class ValidatedPythonRunRequest(
    val files: List<PythonSourceFile>,
    val entryFile: String,
    val presetInput: List<String>,
    val preferRealtimeInput: Boolean,
    val limits: PythonRunLimits
)
