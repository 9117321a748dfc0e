package com.lanrania.module_custom.project

import java.io.IOException
import java.text.Normalizer
import java.util.UUID

object ProjectNames {
    @Throws(ProjectFailureException::class)
    fun normalizePath(rawPath: String, limits: ProjectImportLimits): String {
        if (rawPath.any { char -> char.code == 0 }) {
            throw failure(ProjectErrorCode.UNSAFE_PATH, "文件名包含不安全字符", rawPath)
        }
        if (rawPath.any { char -> char.code < 32 }) {
            throw failure(ProjectErrorCode.UNSAFE_PATH, "文件名包含不安全字符", rawPath)
        }
        val value = rawPath.replace('\\', '/')
        if (value.startsWith('/') || drivePrefix.containsMatchIn(value)) {
            throw failure(ProjectErrorCode.UNSAFE_PATH, "不允许绝对路径", rawPath)
        }
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFC)
        if (normalized.length > limits.maxRelativePathChars) {
            throw failure(
                ProjectErrorCode.UNSAFE_PATH,
                "文件路径过长",
                rawPath,
                limits.maxRelativePathChars.toLong(),
                normalized.length.toLong()
            )
        }
        val segments = normalized.split('/')
        if (segments.isEmpty()) {
            throw failure(ProjectErrorCode.UNSAFE_PATH, "文件路径不安全", rawPath)
        }
        // Every segment must be a plain, non-reserved name within the length limit.
        segments.forEach { segment ->
            if (
                segment.isBlank() ||
                segment == "." ||
                segment == ".." ||
                segment.length > limits.maxPathSegmentChars ||
                segment.endsWith(' ') ||
                segment.endsWith('.') ||
                unsafePathSegment.containsMatchIn(segment) ||
                reservedWindowsName.matches(segment)
            ) {
                throw failure(ProjectErrorCode.UNSAFE_PATH, "文件路径不安全", rawPath)
            }
        }
        return segments.joinToString("/")
    }

    fun extension(path: String): String = path.substringAfterLast('.', "").lowercase()

    fun isSupported(path: String): Boolean = SUPPORTED_PROJECT_EXTENSIONS.contains(extension(path))

    // Prefers main.py (any case), otherwise the first .py file.
    fun selectEntry(files: Iterable<String>): String? {
        val filenames = files.toList()
        return filenames.firstOrNull { it.equals("main.py", ignoreCase = true) }
            ?: filenames.firstOrNull { extension(it) == "py" }
    }

    @Throws(IOException::class)
    fun generatedProjectName(displayName: String, limits: ProjectImportLimits): String {
        val base = displayName.substringBeforeLast('.', displayName)
        val cleaned = Normalizer.normalize(base, Normalizer.Form.NFC)
            .replace(unsafeProjectName, "_")
            .filter { char -> char.code >= 32 }
            .trim(' ', '.')
            .take(limits.maxProjectNameChars)
        return cleaned.ifBlank { "未命名项目" }
    }

    @Throws(ProjectFailureException::class)
    fun validateProjectName(name: String, limits: ProjectImportLimits): String {
        val value = Normalizer.normalize(name, Normalizer.Form.NFC).trim()
        if (
            value.isBlank() ||
            value == "." ||
            value == ".." ||
            value.length > limits.maxProjectNameChars ||
            unsafeProjectName.containsMatchIn(value) ||
            value.any { char -> char.code < 32 }
        ) {
            throw failure(
                ProjectErrorCode.INVALID_PROJECT_NAME,
                "项目名为空、过长或包含非法字符",
                null,
                limits.maxProjectNameChars.toLong(),
                value.length.toLong()
            )
        }
        return value
    }

    fun availableProjectName(
        requestedName: String,
        existingNames: Iterable<String>,
        maxChars: Int
    ): String {
        val fallback = requestedName.take(maxChars).trim().ifBlank { "未命名项目" }
        // Names are compared case-insensitively.
        val existing = existingNames.mapTo(mutableSetOf(), String::lowercase)
        if (fallback.lowercase() !in existing) {
            return fallback
        }
        val base = fallback.replace(Regex("\\d+$"), "").trimEnd().ifBlank { "未命名项目" }
        // Append an increasing number, shortening the base so the result fits maxChars.
        var index = 2
        while (index < Int.MAX_VALUE) {
            val suffix = "$index"
            val candidate = base.take((maxChars - suffix.length).coerceAtLeast(1)).trimEnd() + suffix
            if (candidate.lowercase() !in existing) {
                return candidate
            }
            index++
        }
        return UUID.randomUUID().toString().take(maxChars)
    }

    private val drivePrefix = Regex("^[A-Za-z]:")
    private val unsafeProjectName = Regex("[\\\\/:*?\"<>|]")
    private val unsafePathSegment = Regex("[\\\\:*?\"<>|]")
    private val reservedWindowsName = Regex("(?i)(con|prn|aux|nul|com[1-9]|lpt[1-9])(\\..*)?")
}
