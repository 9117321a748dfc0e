/*
 * Declares the storage contract for projects: creating them, saving over them, copying them from a
 * snapshot or from a stored id, listing them and reading them. Deletion has two stages: deleted
 * projects can be listed and restored until they are permanently removed. Every operation returns
 * a ProjectResult.
 */
package com.lanrania.module_custom.project

interface ProjectRepository {
    fun createProject(snapshot: ProjectSnapshot): ProjectResult<StoredProject>

    fun saveProject(projectId: String, snapshot: ProjectSnapshot): ProjectResult<StoredProject>

    fun saveCopy(snapshot: ProjectSnapshot, copyName: String? = null): ProjectResult<StoredProject>

    fun saveCopy(sourceProjectId: String, copyName: String? = null): ProjectResult<StoredProject>

    fun listProjects(): ProjectResult<List<StoredProject>>

    fun readProject(projectId: String): ProjectResult<ProjectSnapshot>

    fun deleteProject(projectId: String): ProjectResult<DeletedProject>

    fun listDeletedProjects(): ProjectResult<List<DeletedProject>>

    fun restoreDeletedProject(projectId: String): ProjectResult<StoredProject>

    fun permanentlyDeleteProject(projectId: String): ProjectResult<Unit>
}
