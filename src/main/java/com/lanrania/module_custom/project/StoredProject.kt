/*
 * Summarizes a saved project by id, name, entry file, file count and update time.
 */
package com.lanrania.module_custom.project

data class StoredProject(
    val projectId: String,
    val projectName: String,
    val entryFile: String?,
    val fileCount: Int,
    val updatedAtEpochMillis: Long,
)
