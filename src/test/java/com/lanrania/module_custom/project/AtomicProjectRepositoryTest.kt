package com.lanrania.module_custom.project

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AtomicProjectRepositoryTest {
    private val repository = AtomicProjectRepository(RuntimeEnvironment.getApplication())

    @Test
    fun createDeleteAndRestoreKeepsFiles() {
        val files = mapOf("main.py" to "print('hi')\n", "utils.py" to "X = 1\n")
        val created = repository.createProject(ProjectSnapshot("成绩统计", files, "main.py")).getOrNull()!!
        assertEquals(listOf("成绩统计"), repository.listProjects().getOrNull()!!.map { it.projectName })

        assertTrue(repository.deleteProject(created.projectId) is ProjectResult.Success)
        assertEquals(emptyList<StoredProject>(), repository.listProjects().getOrNull())
        assertEquals(1, repository.listDeletedProjects().getOrNull()!!.size)

        repository.restoreDeletedProject(created.projectId).getOrNull()!!
        assertEquals(files, repository.readProject(created.projectId).getOrNull()!!.files)
    }

    @Test
    fun rejectsUnsafePathsAndEmptyProjects() {
        val unsafe = repository.createProject(ProjectSnapshot("x", mapOf("../evil.py" to ""), "../evil.py"))
        assertEquals(ProjectErrorCode.UNSAFE_PATH, (unsafe as ProjectResult.Failure).error.code)
        val empty = repository.createProject(ProjectSnapshot("x", emptyMap(), null))
        assertEquals(ProjectErrorCode.EMPTY_ARCHIVE, (empty as ProjectResult.Failure).error.code)
    }
}
