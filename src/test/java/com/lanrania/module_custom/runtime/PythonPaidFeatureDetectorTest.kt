package com.lanrania.module_custom.runtime

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PythonPaidFeatureDetectorTest {
    private fun uses(path: String, code: String) = PythonPaidFeatureDetector.usesPaidExtension(listOf(PythonSourceFile(path, code)))

    @Test
    fun paidImportsAreFoundInPythonFilesOnly() {
        assertTrue(uses("main.py", "import os, yaml as y\n"))
        assertTrue(uses("main.py", "from numpy.linalg import inv"))
        assertFalse(uses("main.py", "import os\n# import pandas\nprint('import requests')"))
        assertFalse(uses("notes.txt", "import pandas"))
    }
}
