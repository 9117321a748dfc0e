/*
 * Holds a project's file texts keyed by path, its optional entry file and its per-path encodings.
 */
package com.lanrania.module_custom.project

data class ProjectSnapshot(
    val projectName: String,
    val files: Map<String, String>,
    val entryFile: String?,
    val sourceEncodings: Map<String, ProjectTextEncoding> = emptyMap(),
)
