/*
 * A project handed to the workspace through PythonProjectLaunchStore: its name, entry file and
 * file texts by name.
 */
package com.lanrania.module_custom.ui.workspace

data class PythonProjectLaunchSpec(
    val projectName: String,
    val entryFile: String,
    val files: Map<String, String>,
)
