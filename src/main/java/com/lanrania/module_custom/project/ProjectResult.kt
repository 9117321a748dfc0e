/*
 * Holds either a value with optional warnings or a ProjectError. getOrNull discards both the
 * warnings and the error.
 */
package com.lanrania.module_custom.project

/** Structured project outcomes. */
sealed class ProjectResult<out T> {
    data class Success<out T>(val value: T, val warnings: List<ProjectWarning> = emptyList()) : ProjectResult<T>()
    data class Failure(val error: ProjectError) : ProjectResult<Nothing>()
    fun getOrNull(): T? = (this as? Success)?.value
}
