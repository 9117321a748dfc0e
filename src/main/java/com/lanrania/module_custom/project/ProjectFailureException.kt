/*
 * Carries a ProjectError as a throwable, using its user message as the exception message.
 */
package com.lanrania.module_custom.project

class ProjectFailureException(
    val projectError: ProjectError,
) : Exception(projectError.userMessage)
