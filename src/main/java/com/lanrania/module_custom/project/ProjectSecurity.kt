/*
 * Holds shared import helpers: the accepted extensions, a builder that packs error details into a
 * ProjectFailureException, and a stream reader that fails once more than maxBytes bytes arrive.
 */
package com.lanrania.module_custom.project

import java.io.ByteArrayOutputStream
import java.io.InputStream

val SUPPORTED_PROJECT_EXTENSIONS: Set<String> = setOf("py", "txt", "csv", "json", "md")

fun failure(
    code: ProjectErrorCode,
    message: String,
    path: String? = null,
    limit: Long? = null,
    actual: Long? = null,
    cause: Throwable? = null,
) = ProjectFailureException(
    ProjectError(code, message, path, limit, actual, cause?.message),
)

fun readBounded(
    input: InputStream,
    path: String,
    maxBytes: Long,
    tooLargeCode: ProjectErrorCode = ProjectErrorCode.FILE_TOO_LARGE,
): ByteArray {
    // The initial capacity is maxBytes capped at 32 KiB with a floor of 32, so a zero limit still
    // gets a small buffer.
    val output = ByteArrayOutputStream(minOf(maxBytes, 32 * 1024L).toInt().coerceAtLeast(32))
    val buffer = ByteArray(16 * 1024)
    var total = 0L
    while (true) {
        val count = input.read(buffer)
        if (count < 0) break
        total += count
        // The check runs before writing, so an overflowing chunk is never stored, and actual is
        // the count read so far, not the full stream size.
        if (total > maxBytes) {
            throw failure(tooLargeCode, "文件超过安全大小限制", path, maxBytes, total)
        }
        output.write(buffer, 0, count)
    }
    return output.toByteArray()
}
