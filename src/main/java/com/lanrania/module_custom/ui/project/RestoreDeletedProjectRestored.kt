/*
 * Restores a deleted project by passing its project id to the repository and returning the
 * repository's result unchanged.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.DeletedProject
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.StoredProject

internal suspend fun AtomicProjectRepository.restoreDeletedProjectRestored(
    item: DeletedProject,
): ProjectResult<StoredProject> {
    return restoreDeletedProject(item.project.projectId)
}
