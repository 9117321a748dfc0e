/*
 * Collects a run's stdout and stderr text into two buffers under one shared UTF-8 byte budget of
 * maxBytes. append keeps the longest whole-code-point prefix that still fits, sets the truncated
 * flag when anything is cut, and returns the accepted part with a fresh snapshot. markTruncated
 * lets a caller flag truncation from outside.
 */
package com.lanrania.module_custom.runtime

import java.nio.charset.StandardCharsets

internal class RuntimeOutputAccumulator(private val maxBytes: Int) {
    internal data class AppendResult(
        val acceptedText: String,
        val snapshot: PythonRunOutput,
    )

    private val stdout = StringBuilder()
    private val stderr = StringBuilder()
    /**
     * Shared by both streams, so a busy stdout can use up the budget left for stderr.
     */
    private var byteCount = 0
    private var truncated = false

    fun append(stream: PythonOutputStream, text: String): AppendResult {
        if (text.isEmpty()) return AppendResult("", snapshot())

        // Example: with maxBytes 10 and byteCount 8, the text "aé" needs 3 bytes, so only "a" fits
        // and truncated becomes true.
        val accepted = takeUtf8Prefix(text, maxBytes - byteCount)
        if (accepted.length != text.length) truncated = true

        if (accepted.isNotEmpty()) {
            byteCount += accepted.toByteArray(StandardCharsets.UTF_8).size
            when (stream) {
                PythonOutputStream.STDOUT -> stdout.append(accepted)
                PythonOutputStream.STDERR -> stderr.append(accepted)
            }
        }
        return AppendResult(acceptedText = accepted, snapshot = snapshot())
    }

    fun markTruncated() {
        truncated = true
    }

    fun snapshot(): PythonRunOutput = PythonRunOutput(
        stdout = stdout.toString(),
        stderr = stderr.toString(),
        truncated = truncated,
    )

    // Longest prefix of whole code points whose UTF-8 encoding fits in availableBytes.
    private fun takeUtf8Prefix(value: String, availableBytes: Int): String {
        if (availableBytes <= 0) return ""
        if (value.toByteArray(StandardCharsets.UTF_8).size <= availableBytes) return value

        var endIndex = 0
        var usedBytes = 0
        while (endIndex < value.length) {
            val codePoint = value.codePointAt(endIndex)
            // Encodes one code point at a time, so a surrogate pair is never split.
            val encoded = String(Character.toChars(codePoint)).toByteArray(StandardCharsets.UTF_8).size
            if (usedBytes + encoded > availableBytes) break
            usedBytes += encoded
            endIndex += Character.charCount(codePoint)
        }
        return value.substring(0, endIndex)
    }
}
