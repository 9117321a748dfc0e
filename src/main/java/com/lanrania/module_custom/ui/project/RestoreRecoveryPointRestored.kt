/*
 * Turns a recovery point into a new project by reading its snapshot and saving it as a copy under
 * the snapshot name plus a fixed suffix.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.ProjectRecoveryPoint
import com.lanrania.module_custom.project.ProjectRecoveryStore
import com.lanrania.module_custom.project.StoredProject

internal suspend fun ProjectRecoveryStore.restoreRecoveryPointRestored(
    point: ProjectRecoveryPoint,
    repository: AtomicProjectRepository,
): StoredProject? {
    // A failed read returns null before any copy is saved.
    val snapshot = read(point.recoveryId).getOrNull() ?: return null
    return repository.saveCopy(snapshot, "${snapshot.projectName}（恢复副本）").getOrNull()
}
