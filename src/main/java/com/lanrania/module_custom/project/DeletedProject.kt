/*
 * Holds a stored project with the epoch-millisecond time of its deletion.
 */
package com.lanrania.module_custom.project

data class DeletedProject(
    val project: StoredProject,
    val deletedAtEpochMillis: Long,
)
