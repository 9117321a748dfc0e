package com.lanrania.module_custom.project

data class ProjectRecoveryPoint(
    val recoveryId: String,
    val sourceProjectId: String,
    val projectName: String,
    val entryFile: String?,
    val fileCount: Int,
    val createdAtEpochMillis: Long
)
