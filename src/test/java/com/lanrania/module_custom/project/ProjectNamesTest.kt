package com.lanrania.module_custom.project

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ProjectNamesTest {
    private val limits = ProjectImportLimits()

    @Test
    fun pathRules() {
        assertEquals("src/main.py", ProjectNames.normalizePath("src\\main.py", limits))
        listOf("../x.py", "/abs.py", "C:/x.py", "a?b.py", "con.py", "a/./b.py").forEach { path ->
            val error = assertThrows(ProjectFailureException::class.java) { ProjectNames.normalizePath(path, limits) }
            assertEquals(ProjectErrorCode.UNSAFE_PATH, error.projectError.code)
        }
    }

    @Test
    fun projectNameRules() {
        assertEquals("成绩统计", ProjectNames.validateProjectName(" 成绩统计 ", limits))
        assertThrows(ProjectFailureException::class.java) { ProjectNames.validateProjectName("a/b", limits) }
        assertThrows(ProjectFailureException::class.java) { ProjectNames.validateProjectName("  ", limits) }
        assertEquals("作业2", ProjectNames.availableProjectName("作业", listOf("作业"), 60))
        assertEquals("作业3", ProjectNames.availableProjectName("作业2", listOf("作业", "作业2"), 60))
    }

    @Test
    fun entryPrefersMainThenPython() {
        assertEquals("Main.py", ProjectNames.selectEntry(listOf("data.csv", "a.py", "Main.py")))
        assertEquals("a.py", ProjectNames.selectEntry(listOf("data.csv", "a.py")))
    }
}
