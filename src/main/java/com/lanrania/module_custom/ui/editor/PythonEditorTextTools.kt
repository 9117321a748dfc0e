/*
 * Pure text helpers for a Python code editor that decide bracket and quote auto-closing, locate
 * line ranges, build whole-line edits and find search matches. The line edits (comment toggle,
 * duplicate, delete) all start from affectedLineRange, which widens a selection to full lines
 * including their trailing newline. Each returns an EditorTextEdit holding the replaced span, the
 * new text and a remapped selection for the caller to apply. No state is kept between calls.
 */
package com.lanrania.module_custom.ui.editor

object PythonEditorTextTools {
    private val pairs = mapOf('(' to ')', '[' to ']', '{' to '}', '"' to '"', '\'' to '\'')
    /**
     * Quotes appear here too, because their opening and closing characters are the same.
     */
    private val closingCharacters = pairs.values.toSet()

    /** Detects a single inserted delimiter only, avoiding compound edits such as selection replacements. */
    fun typingAction(
        beforeText: String,
        afterText: CharSequence,
        start: Int,
        removedCount: Int,
        addedCount: Int,
        enabled: Boolean
    ): EditorTypingAction? {
        // Only a pure one-character insertion counts, and start must index into the new text.
        if (!enabled || removedCount != 0 || addedCount != 1 || start !in afterText.indices) return null
        val typed = afterText[start]
        // Typing a closer over an identical character already at that spot moves past it instead.
        // For example, "()" with the caret at 1 and ')' typed gives SkipExistingClosing(1). For
        // quotes this check runs before pairing, so a quote typed before an existing quote is
        // skipped over.
        if (typed in closingCharacters && beforeText.getOrNull(start) == typed) return EditorTypingAction.SkipExistingClosing(start)
        val closing = pairs[typed] ?: return null
        val nextInAfter = afterText.getOrNull(start + 1)
        // No closer is added when the next character already is the matching one, which avoids
        // doubling it.
        return if (nextInAfter == closing) null else EditorTypingAction.InsertClosing(start + 1, closing)
    }

    /** @param lineNumber one-based line number. */
    fun lineRange(source: CharSequence, lineNumber: Int): EditorTextRange? {
        if (lineNumber <= 0) return null
        var current = 1
        var start = 0
        var index = 0
        while (current < lineNumber && index < source.length) {
            if (source[index] == '\n') { current++; start = index + 1 }
            index++
        }
        // Asking for a line past the last one leaves current short and returns null.
        if (current != lineNumber) return null
        var end = start
        while (end < source.length && source[end] != '\n') end++
        return EditorTextRange(start, end)
    }

    private data class EditorPrefixEdit(val position: Int, val removed: Int, val added: Int)

    /** Expands a selection to complete lines (the final newline belongs to its visual line). */
    fun affectedLineRange(source: CharSequence, selectionStart: Int, selectionEnd: Int): EditorTextRange {
        val start = selectionStart.coerceIn(0, source.length); val end = selectionEnd.coerceIn(start, source.length)
        /**
         * The search begins at start - 1, so a caret placed right after a newline stays on its own
         * line.
         */
        val lineStart = if (start == 0) 0 else source.lastIndexOf('\n', start - 1).let { if (it < 0) 0 else it + 1 }
        /**
         * A non-empty selection ending just after a newline does not pull in the next line. For
         * example, "ab\ncd" selected 0..3 gives lastVisible 2, the newline, so the range is 0..3.
         */
        val lastVisible = if (end > start) end - 1 else end
        val newline = source.indexOf('\n', lastVisible.coerceAtMost(source.length))
        return EditorTextRange(lineStart, if (newline < 0) source.length else newline + 1)
    }

    fun toggleLineComment(source: String, selectionStart: Int, selectionEnd: Int): EditorTextEdit {
        val range = affectedLineRange(source, selectionStart, selectionEnd)
        val section = source.substring(range.start, range.endExclusive)
        val endsWithNewline = section.endsWith('\n')
        val lines = if (endsWithNewline) section.dropLast(1).split('\n') else section.split('\n')
        // Uncomment only when every non-blank line already starts with a marker.
        val shouldUncomment = lines.any { it.isNotBlank() } && lines.all { it.isBlank() || it.trimStart(' ', '\t').startsWith('#') }
        // Edit positions are relative to the start of the affected section.
        val edits = mutableListOf<EditorPrefixEdit>()
        var oldStart = 0
        val replacement = buildString(section.length + lines.size * 2) {
            lines.forEachIndexed { index, line ->
                if (line.isBlank()) {
                    append(line)
                } else {
                    // Blank lines never reach here, so indent always points at a non-whitespace
                    // character.
                    val indent = line.indexOfFirst { it != ' ' && it != '\t' }.let { if (it < 0) line.length else it }
                    if (shouldUncomment) {
                        // Remove one marker and one following space.
                        val removed = if (line.getOrNull(indent) == '#') (if (line.getOrNull(indent + 1) == ' ') 2 else 1) else 0
                        edits += EditorPrefixEdit(oldStart + indent, removed, 0)
                        append(line.removeRange(indent, indent + removed))
                    } else {
                        edits += EditorPrefixEdit(oldStart + indent, 0, 2)
                        append(line.substring(0, indent)).append("# ").append(line.substring(indent))
                    }
                }
                // The +1 accounts for the '\n' that split removed.
                oldStart += line.length + 1
                if (index != lines.lastIndex) append('\n')
            }
            if (endsWithNewline) append('\n')
        }
        fun mapSelection(value: Int): Int {
            // Each edit at or before the offset shifts it by its net added length. An offset
            // inside a removed marker snaps to the marker's position. For example, in "  # x" with
            // an edit at 2 removing 2, offset 5 maps to 3 and offset 3 maps to 2.
            val offset = (value - range.start).coerceIn(0, section.length); var delta = 0
            edits.forEach { edit ->
                if (offset < edit.position) return@forEach
                if (edit.removed > 0 && offset <= edit.position + edit.removed) return range.start + edit.position + delta + edit.added
                delta += edit.added - edit.removed
            }
            return range.start + offset + delta
        }
        return EditorTextEdit(
            range.start,
            range.endExclusive,
            replacement,
            mapSelection(selectionStart),
            mapSelection(selectionEnd)
        )
    }

    fun duplicateAffectedLines(source: String, selectionStart: Int, selectionEnd: Int): EditorTextEdit {
        val range = affectedLineRange(source, selectionStart, selectionEnd)
        val block = source.substring(range.start, range.endExclusive)
        // A last line with no newline gets one between the two copies.
        val separator = if (block.endsWith('\n')) "" else "\n"
        val prefixLength = block.length + separator.length
        // The selection moves onto the second copy at the same offsets within the block.
        val start = (selectionStart - range.start).coerceIn(0, block.length)
        val end = (selectionEnd - range.start).coerceIn(start, block.length)
        return EditorTextEdit(range.start, range.endExclusive, block + separator + block, range.start + prefixLength + start, range.start + prefixLength + end)
    }

    fun deleteAffectedLines(source: String, selectionStart: Int, selectionEnd: Int): EditorTextEdit {
        val range = affectedLineRange(source, selectionStart, selectionEnd)
        // For the final line, remove the preceding separator so no blank row is left behind.
        val start = if (range.endExclusive == source.length && range.start > 0) range.start - 1 else range.start
        // The caret lands where the deleted text began.
        return EditorTextEdit(start, range.endExclusive, "", start, start)
    }

    fun findMatches(source: String, query: String, caseSensitive: Boolean): List<Int> {
        if (query.isEmpty()) return emptyList()
        val result = mutableListOf<Int>(); var from = 0
        // Matches do not overlap. For example, "aaa" searched for "aa" gives only [0].
        while (from <= source.length - query.length) {
            val found = source.indexOf(query, from, ignoreCase = !caseSensitive)
            if (found < 0) break
            result += found; from = found + query.length
        }
        return result
    }

    /**
     * A trailing newline counts as an extra empty line, and an empty source still counts as 1.
     */
    fun lineCount(source: CharSequence): Int = 1 + source.count { it == '\n' }
}
