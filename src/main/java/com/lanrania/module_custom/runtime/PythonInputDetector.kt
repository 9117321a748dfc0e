/*
 * Decides whether Python source calls input() by scanning characters with a small state machine
 * instead of parsing. Outside strings it skips # comments to the end of the line and reads whole
 * identifiers. Inside strings it tracks the opening quote and whether it was tripled, so input(
 * inside literals or comments is ignored.
 */
package com.lanrania.module_custom.runtime

object PythonInputDetector {

    /**
     * Only paths ending in .py, in any letter case, are scanned. The first match stops the search,
     * and an empty collection gives false.
     */
    fun projectRequiresInput(files: Iterable<PythonSourceFile>): Boolean =
        files.any { file ->
            file.path.endsWith(".py", ignoreCase = true) &&
                sourceContainsInputCall(file.content)
        }

    // Looks for an `input(` call, skipping comments and string literals.
    fun sourceContainsInputCall(source: String): Boolean {
        var index = 0
        var quote: Char? = null
        var tripleQuoted = false
        while (index < source.length) {
            if (quote != null) {
                // A backslash skips itself and the escaped character, so \" does not close the
                // string. coerceAtMost keeps a trailing backslash from moving the index past the
                // end.
                if (source[index] == '\\') {
                    index = (index + 2).coerceAtMost(source.length)
                    continue
                }
                if (tripleQuoted &&
                    index + 2 < source.length &&
                    source[index] == quote &&
                    source[index + 1] == quote &&
                    source[index + 2] == quote
                ) {
                    quote = null
                    tripleQuoted = false
                    index += 3
                    continue
                }
                if (!tripleQuoted && source[index] == quote) {
                    quote = null
                }
                index++
                continue
            }

            val current = source[index]
            if (current == '"' || current == '\'') {
                quote = current
                // Three identical quotes open a triple-quoted string, so ''' at index 0 moves the
                // index to 3. A doubled quote such as "" is not tripled, so it opens and then at
                // once closes.
                tripleQuoted = index + 2 < source.length &&
                    source[index + 1] == current &&
                    source[index + 2] == current
                index += if (tripleQuoted) 3 else 1
                continue
            }

            if (current == '#') {
                val newline = source.indexOf('\n', index)
                index = if (newline == -1) source.length else newline + 1
                continue
            }

            // Whole identifiers are consumed at once, so input_value( or my_input( never match.
            // Whitespace between input and ( is still accepted.
            if (current == '_' || current.isLetter()) {
                val start = index
                index++
                while (
                    index < source.length &&
                    (source[index] == '_' || source[index].isLetterOrDigit())
                ) {
                    index++
                }
                if (source.substring(start, index) == "input") {
                    var afterName = index
                    while (afterName < source.length && source[afterName].isWhitespace()) {
                        afterName++
                    }
                    if (afterName < source.length && source[afterName] == '(') return true
                }
                continue
            }
            index++
        }
        return false
    }
}
