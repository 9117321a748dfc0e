/*
 * Models the closed set of runtime commands: every variant carries an id, and all but Initialize
 * name the runId they target.
 */
package com.lanrania.module_custom.runtime

/**
 * Because this is sealed, a when over the four variants needs no else branch.
 */
sealed interface RuntimeCommand {
    val id: String

    data class Initialize(override val id: String, val maxMessageBytes: Int) : RuntimeCommand
    data class Run(override val id: String, val runId: String, val request: ValidatedPythonRunRequest) : RuntimeCommand
    data class Stop(override val id: String, val runId: String, val hard: Boolean) : RuntimeCommand
    data class InputResponse(
        override val id: String,
        val runId: String,
        val requestId: String,
        val value: String,
        val eof: Boolean,
    ) : RuntimeCommand
}
