/*
 * Reports whether any .py file imports a module from a fixed set of names, checking line by line
 * without parsing. Each line yields its top-level module names, which are looked up in the set.
 */
package com.lanrania.module_custom.runtime

object PythonPaidFeatureDetector {

    private val paidExtensionModules = setOf(
        "jieba",
        "numpy",
        "openpyxl",
        "pandas",
        "requests",
        "yaml",
    )

    fun usesPaidExtension(files: List<PythonSourceFile>): Boolean =
        files.asSequence()
            .filter { it.path.endsWith(".py", ignoreCase = true) }
            .flatMap { it.content.lineSequence() }
            .any { line ->
                importedModules(line).any(paidExtensionModules::contains)
            }

    /**
     * Text after # is dropped and only the first dotted segment is kept. So "from numpy.linalg
     * import x" yields numpy, "import os, yaml as y" yields os and yaml, and other lines give an
     * empty list.
     */
    private fun importedModules(line: String): List<String> {
        val statement = line.substringBefore('#').trimStart()
        return when {
            statement.startsWith("from ") ->
                listOf(
                    statement.removePrefix("from ")
                        .trimStart()
                        .substringBefore(' ')
                        .substringBefore('.'),
                )
            statement.startsWith("import ") ->
                statement.removePrefix("import ")
                    .split(',')
                    .map { item ->
                        item.trim()
                            .substringBefore(' ')
                            .substringBefore('.')
                    }
            else -> emptyList()
        }
    }
}
