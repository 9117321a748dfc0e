/*
 * Lists stored projects through a repository built from the fragment's context and returns its
 * result unchanged.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.StoredProject

internal suspend fun ProjectFlowFragment.loadStoredProjects(): ProjectResult<List<StoredProject>> {
    // Throws if the fragment is not attached.
    val context = requireContext()
    return AtomicProjectRepository(context).listProjects()
}
