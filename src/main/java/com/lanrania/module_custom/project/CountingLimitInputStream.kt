/*
 * Wraps an input stream and keeps a running total of bytes read, failing with a project error as
 * soon as that total passes the limit. Callers read through it and can inspect the count
 * afterward.
 */
package com.lanrania.module_custom.project

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Counts the bytes read from [delegate] and fails with [ProjectErrorCode.ARCHIVE_TOO_LARGE]
 * once more than [maxBytes] have been read.
 */
class CountingLimitInputStream(
    delegate: InputStream,
    private val maxBytes: Long,
) : FilterInputStream(delegate) {
    var count = 0L
        private set

    override fun read(): Int {
        val value = super.read()
        if (value >= 0) addCount(1)
        return value
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val read = super.read(buffer, offset, length)
        // Only positive reads add to the count, so end of stream (-1) and zero-length reads add
        // nothing.
        if (read > 0) addCount(read.toLong())
        return read
    }

    private fun addCount(delta: Long) {
        count += delta
        // A total equal to the limit still passes. For example, with maxBytes 10, ten bytes
        // succeed and the eleventh byte throws.
        if (count > maxBytes) {
            throw failure(
                code = ProjectErrorCode.ARCHIVE_TOO_LARGE,
                message = "ZIP 压缩包过大，无法导入",
                limit = maxBytes,
                actual = count,
            )
        }
    }
}
