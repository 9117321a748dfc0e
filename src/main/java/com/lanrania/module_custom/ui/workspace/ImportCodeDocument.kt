/*
 * Delegates importing a project from a Uri to the activity's projectImporter, returning its result
 * unchanged.
 */
package com.lanrania.module_custom.ui.workspace

import android.net.Uri
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.ProjectSnapshot

internal fun PythonWorkspaceActivity.importCodeDocumentResult(uri: Uri): ProjectResult<ProjectSnapshot> {
    return projectImporter.importProject(uri)
}
