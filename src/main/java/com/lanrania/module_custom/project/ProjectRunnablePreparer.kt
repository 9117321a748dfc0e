/*
 * Turns a snapshot into something runnable as Python. If any path ends in .py, it keeps a .py
 * entry file or else uses the first .py path. If there is no Python file, a non-empty project gets
 * a generated main.py that prints its first file as UTF-8 text. Otherwise it returns null.
 */
package com.lanrania.module_custom.project

object ProjectRunnablePreparer {
    fun prepare(
        snapshot: ProjectSnapshot,
        maxFiles: Int,
    ): ProjectSnapshot? {
        val python = snapshot.files.keys.firstOrNull { it.endsWith(".py", ignoreCase = true) }
        if (python != null) {
            val entry =
                snapshot.entryFile?.takeIf { it.endsWith(".py", ignoreCase = true) } ?: python
            return snapshot.copy(entryFile = entry)
        }

        // The strict less-than leaves room for the added main.py, so with maxFiles 10 at most 9
        // original files qualify.
        if (snapshot.files.isNotEmpty() && snapshot.files.size < maxFiles) {
            val firstFile = snapshot.files.keys.first()
            // Backslashes are doubled before quotes are escaped, so the quote escapes are not
            // themselves doubled and the path becomes a valid Python string literal.
            val escaped = firstFile.replace("\\", "\\\\").replace("\"", "\\\"")
            val generatedMain = buildString {
                appendLine("from pathlib import Path")
                appendLine("")
                appendLine("data_file = Path(\"$escaped\")")
                appendLine("print(data_file.read_text(encoding=\"utf-8\"))")
            }
            // No key in this branch ends in .py, so putAll cannot replace the generated main.py,
            // and it stays first in iteration order.
            return snapshot.copy(
                files = linkedMapOf("main.py" to generatedMain).apply { putAll(snapshot.files) },
                entryFile = "main.py",
                sourceEncodings =
                    linkedMapOf("main.py" to ProjectTextEncoding.UTF8)
                        .apply { putAll(snapshot.sourceEncodings) },
            )
        }

        return null
    }
}
