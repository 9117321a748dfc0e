/*
 * Carries a non-fatal issue's code, message and the path it concerns, if any.
 */
package com.lanrania.module_custom.project

data class ProjectWarning(
    val code: ProjectWarningCode,
    val message: String,
    val path: String? = null,
)
