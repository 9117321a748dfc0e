/*
 * Carries a run's stdout, stderr and whether output was truncated.
 */
package com.lanrania.module_custom.runtime

data class PythonRunOutput(
    val stdout: String = "",
    val stderr: String = "",
    val truncated: Boolean = false
)
