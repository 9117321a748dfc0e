package com.lanrania.module_custom.runtime

/** 单一运行请求。 */
data class PythonRunRequest(
    val files: List<PythonSourceFile>,
    val entryFile: String,
    val presetInput: List<String> = emptyList(),
    val preferRealtimeInput: Boolean = true,
    val limits: PythonRunLimits = PythonRunLimits()
)
