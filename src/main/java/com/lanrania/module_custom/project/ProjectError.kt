/*
 * Describes one project failure by code and user message, optionally adding path, limit, actual
 * value and technical detail.
 */
package com.lanrania.module_custom.project

data class ProjectError(
    val code: ProjectErrorCode,
    val userMessage: String,
    val path: String? = null,
    val limit: Long? = null,
    val actual: Long? = null,
    val technicalMessage: String? = null,
)
