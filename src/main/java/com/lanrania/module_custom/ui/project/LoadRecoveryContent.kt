/*
 * Gathers recovery points and deleted projects into one pair. Any non-success result becomes an
 * empty list.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.DeletedProject
import com.lanrania.module_custom.project.ProjectRecoveryPoint
import com.lanrania.module_custom.project.ProjectRecoveryStore
import com.lanrania.module_custom.project.ProjectResult

internal suspend fun loadRecoveryContent(
    store: ProjectRecoveryStore,
    repository: AtomicProjectRepository
): Pair<List<ProjectRecoveryPoint>, List<DeletedProject>> {
    // Each lookup falls back on its own, so a failed store still leaves the deleted projects in
    // the pair.
    val points = (store.list() as? ProjectResult.Success)?.value.orEmpty()
    val deletedProjects = (repository.listDeletedProjects() as? ProjectResult.Success)?.value.orEmpty()
    return points to deletedProjects
}
