/*
 * Pairs a source path with its text content.
 */
package com.lanrania.module_custom.runtime

data class PythonSourceFile(
    val path: String,
    val content: String,
)
