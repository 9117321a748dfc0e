/*
 * Outcome of submitting a run: an accepted run id or a rejection reason.
 */
package com.lanrania.module_custom.runtime

sealed interface PythonRunSubmission {
    data class Accepted(val runId: String) : PythonRunSubmission
    data class Rejected(val reason: String) : PythonRunSubmission
}
