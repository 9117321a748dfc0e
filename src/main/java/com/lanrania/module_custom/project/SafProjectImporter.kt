/*
 * Imports a file chosen through Android's content resolver into an in-memory ProjectSnapshot,
 * either as one text file or by walking every entry of a ZIP archive. importProject first inspects
 * the URI to settle a display name and whether the source is a ZIP, then picks the project name,
 * opens the stream once and hands it to importSingle or importZip. Limit and format checks throw
 * ProjectFailureException internally, and importProject turns that and provider errors into
 * ProjectResult.Failure. File texts and their original encodings are kept in insertion order, and
 * GB18030 sources add a conversion warning.
 */
package com.lanrania.module_custom.project

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.Locale
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

/**
 * Holds no mutable state between calls, so one instance can run several imports one after another
 * with the same limits.
 */
class SafProjectImporter(
    context: Context,
    private val limits: ProjectImportLimits = ProjectImportLimits()
) {
    /**
     * Taken from the application context; the constructor's context is not stored as a property.
     */
    private val resolver = context.applicationContext.contentResolver

    /**
     * Inspection runs before the stream is opened, so an unsupported single file or a nameless URI
     * fails without reading any content. A given projectName is validated; without one, a name is
     * generated from the display name. SecurityException is itself a RuntimeException, so its
     * handler must stay above the RuntimeException one or permission errors would be reported as
     * invalid content.
     */
    fun importProject(
        uri: Uri,
        projectName: String? = null
    ): ProjectResult<ProjectSnapshot> = try {
        val source = inspectSource(uri)
        val finalName = projectName
            ?.let { ProjectNames.validateProjectName(it, limits) }
            ?: ProjectNames.generatedProjectName(source.displayName, limits)
        // use closes the provider stream after either import path finishes or throws; a null
        // stream becomes URI_UNREADABLE carrying the resolved file name.
        resolver.openInputStream(uri)?.use { input ->
            if (source.isZip) importZip(input, finalName) else importSingle(input, source.fileName, finalName)
        } ?: ProjectResult.Failure(
            ProjectError(ProjectErrorCode.URI_UNREADABLE, "无法读取所选文件", path = source.fileName)
        )
    } catch (failure: ProjectFailureException) {
        ProjectResult.Failure(failure.projectError)
    } catch (securityException: SecurityException) {
        ProjectResult.Failure(
            ProjectError(
                ProjectErrorCode.URI_PERMISSION_DENIED,
                "没有读取该文件的权限，请重新选择",
                technicalMessage = securityException.message
            )
        )
    } catch (ioException: IOException) {
        ProjectResult.Failure(
            ProjectError(
                ProjectErrorCode.URI_UNREADABLE,
                "读取文件失败，请重试",
                technicalMessage = ioException.message
            )
        )
    } catch (runtimeException: RuntimeException) {
        ProjectResult.Failure(
            ProjectError(
                ProjectErrorCode.URI_UNREADABLE,
                "文件提供器返回了无效内容",
                technicalMessage = runtimeException.message
            )
        )
    }

    private fun importSingle(
        rawInput: InputStream,
        displayName: String,
        projectName: String
    ): ProjectResult<ProjectSnapshot> {
        // The path comes from fileName, which may carry an extension added from the MIME type in
        // inspectSource.
        val path = ProjectNames.normalizePath(displayName, limits)
        if (!ProjectNames.isSupported(path)) return ProjectResult.Failure(unsupportedType(path))
        // Reads at most maxSingleFileBytes before decoding.
        val decoded = ProjectTextDecoder.decode(readBounded(rawInput, path, limits.maxSingleFileBytes), path)
        val files = linkedMapOf(path to decoded.text)
        return ProjectResult.Success(
            ProjectSnapshot(
                projectName = projectName,
                files = files,
                entryFile = ProjectNames.selectEntry(files.keys),
                sourceEncodings = mapOf(path to decoded.encoding)
            ),
            encodingWarnings(path, decoded.encoding)
        )
    }

    /**
     * Runs inside the provider stream's use block, so it never closes rawInput itself beyond
     * closing the ZipInputStream that wraps it.
     */
    private fun importZip(
        rawInput: InputStream,
        projectName: String
    ): ProjectResult<ProjectSnapshot> {
        // Counts the compressed bytes pulled from the provider, capped at maxArchiveBytes; the
        // whole-archive ratio check after the loop uses this count.
        val counting = CountingLimitInputStream(rawInput.buffered(BUFFER_SIZE), limits.maxArchiveBytes)
        val files = LinkedHashMap<String, String>()
        val encodings = LinkedHashMap<String, ProjectTextEncoding>()
        val warnings = mutableListOf<ProjectWarning>()
        // Paths are lowercased with Locale.ROOT so that, for example, Main.py and main.py count as
        // one path whatever the device locale.
        val seenLowerPaths = mutableSetOf<String>()
        var entryCount = 0
        var projectBytes = 0L
        try {
            ZipInputStream(counting).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Directory entries count too, because the limit is checked before they are
                    // skipped; with a limit of 1000 the 1001st entry of any kind fails.
                    entryCount++
                    if (entryCount > limits.maxArchiveEntries) {
                        throw failure(
                            ProjectErrorCode.TOO_MANY_ARCHIVE_ENTRIES,
                            "ZIP 压缩包中的文件过多",
                            limit = limits.maxArchiveEntries.toLong(),
                            actual = entryCount.toLong()
                        )
                    }
                    val entryName = entry.name.orEmpty()
                    val rawName = entryName.trimEnd('/', '\\')
                    val path = ProjectNames.normalizePath(rawName, limits)
                    // A directory is recognised by the entry flag or by a trailing slash or
                    // backslash in the raw name, and its content is skipped.
                    if (entry.isDirectory || entryName.endsWith('/') || entryName.endsWith('\\')) {
                        zip.closeEntry()
                        continue
                    }
                    // An unsupported file anywhere in the archive fails the whole import instead
                    // of being skipped.
                    if (!ProjectNames.isSupported(path)) throw ProjectFailureException(unsupportedType(path))
                    // Checked before the file is added, so with maxFiles 200 the 201st file fails
                    // and reports actual 201.
                    if (files.size >= limits.maxFiles) {
                        throw failure(
                            ProjectErrorCode.TOO_MANY_FILES,
                            "项目文件数超过安全限制",
                            path,
                            limits.maxFiles.toLong(),
                            files.size.toLong() + 1L
                        )
                    }
                    val lowerPath = path.lowercase(Locale.ROOT)
                    if (!seenLowerPaths.add(lowerPath)) {
                        throw failure(
                            ProjectErrorCode.DUPLICATE_PATH,
                            "ZIP 压缩包中存在重复或仅大小写不同的文件路径",
                            path
                        )
                    }
                    // ZipEntry.size is -1 when the local header does not declare it, which never
                    // passes this test; the bounded read in readZipEntry still enforces the limit.
                    if (entry.size > limits.maxSingleFileBytes) {
                        throw failure(
                            ProjectErrorCode.FILE_TOO_LARGE,
                            "ZIP 压缩包中的单个文件过大",
                            path,
                            limits.maxSingleFileBytes,
                            entry.size
                        )
                    }
                    // Uses the declared size to fail early on the project total; undeclared sizes
                    // are caught while reading.
                    if (entry.size >= 0 && projectBytes + entry.size > limits.maxProjectBytes) {
                        throw failure(
                            ProjectErrorCode.PROJECT_TOO_LARGE,
                            "解压后的项目过大",
                            path,
                            limits.maxProjectBytes,
                            projectBytes + entry.size
                        )
                    }
                    val bytes = readZipEntry(zip, path, projectBytes)
                    projectBytes += bytes.size
                    // Runs after the read, once the entry's full expanded length is known.
                    checkEntryCompressionRatio(entry.compressedSize, bytes.size.toLong(), path)
                    val decoded = ProjectTextDecoder.decode(bytes, path)
                    files[path] = decoded.text
                    encodings[path] = decoded.encoding
                    warnings += encodingWarnings(path, decoded.encoding)
                    zip.closeEntry()
                }
            }
        } catch (failure: ProjectFailureException) {
            throw failure
        } catch (failure: ZipException) {
            throw failure(
                ProjectErrorCode.CORRUPT_ARCHIVE,
                "ZIP 压缩包已损坏、设有密码或格式暂不支持",
                null,
                null,
                null,
                failure
            )
        } catch (failure: IOException) {
            throw failure(
                ProjectErrorCode.CORRUPT_ARCHIVE,
                "ZIP 压缩包读取失败",
                null,
                null,
                null,
                failure
            )
        }
        // An archive holding only directories ends here with EMPTY_ARCHIVE.
        if (files.isEmpty()) {
            return ProjectResult.Failure(
                ProjectError(ProjectErrorCode.EMPTY_ARCHIVE, "ZIP 压缩包中没有可导入的代码或文本文件")
            )
        }
        // Whole-archive ratio of expanded bytes to compressed bytes actually read, to catch zip bombs.
        val compressedBytes = counting.count
        // A zero count skips the test and avoids dividing by zero. Example: 150 MB expanded from 1
        // MB read gives 150, which fails if maxCompressionRatio is 100; the reported actual is
        // truncated to a whole number.
        if (compressedBytes > 0 && projectBytes.toDouble() / compressedBytes > limits.maxCompressionRatio) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.SUSPICIOUS_COMPRESSION_RATIO,
                    "ZIP 压缩包的解压比例异常，已停止导入",
                    limit = limits.maxCompressionRatio.toLong(),
                    actual = (projectBytes.toDouble() / compressedBytes).toLong()
                )
            )
        }
        return ProjectResult.Success(
            ProjectSnapshot(
                projectName = projectName,
                files = files,
                entryFile = ProjectNames.selectEntry(files.keys),
                sourceEncodings = encodings
            ),
            warnings
        )
    }

    /**
     * Reads one entry against whichever budget is tighter, the per-file limit or what is left of
     * the project total. Example: maxProjectBytes 10 MB, 9.5 MB already read and
     * maxSingleFileBytes 2 MB give a 0.5 MB limit. A 1 MB entry then trips the bounded read as
     * FILE_TOO_LARGE, which is reissued as PROJECT_TOO_LARGE because the project budget, not the
     * file limit, was binding.
     */
    private fun readZipEntry(
        zip: ZipInputStream,
        path: String,
        alreadyRead: Long
    ): ByteArray {
        val remaining = limits.maxProjectBytes - alreadyRead
        if (remaining <= 0L) {
            throw failure(
                ProjectErrorCode.PROJECT_TOO_LARGE,
                "解压后的项目过大",
                path,
                limits.maxProjectBytes,
                alreadyRead
            )
        }
        val fileLimit = minOf(limits.maxSingleFileBytes, remaining)
        return try {
            readBounded(zip, path, fileLimit)
        } catch (failure: ProjectFailureException) {
            if (
                fileLimit < limits.maxSingleFileBytes &&
                failure.projectError.code == ProjectErrorCode.FILE_TOO_LARGE
            ) {
                throw failure(
                    ProjectErrorCode.PROJECT_TOO_LARGE,
                    "解压后的项目过大",
                    path,
                    limits.maxProjectBytes,
                    alreadyRead + (failure.projectError.actual ?: (fileLimit + 1L))
                )
            }
            throw failure
        }
    }

    /**
     * Skips empty entries and entries whose compressed size is unknown (-1). A zero compressed
     * size with content gives an infinite ratio that always fails and reports Long.MAX_VALUE as
     * actual. Example: 1 KB compressed expanding to 500 KB gives 500.
     */
    private fun checkEntryCompressionRatio(
        compressedBytes: Long,
        expandedBytes: Long,
        path: String
    ) {
        if (expandedBytes <= 0L || compressedBytes < 0L) return
        val ratio = if (compressedBytes == 0L) {
            Double.POSITIVE_INFINITY
        } else {
            expandedBytes.toDouble() / compressedBytes
        }
        if (ratio > limits.maxCompressionRatio) {
            throw failure(
                ProjectErrorCode.SUSPICIOUS_COMPRESSION_RATIO,
                "ZIP 压缩包内文件的解压比例异常",
                path,
                limits.maxCompressionRatio.toLong(),
                ratio.toLong()
            )
        }
    }

    /**
     * displayName is the name as resolved; fileName is the same name, with an extension added from
     * the MIME type when the name has none.
     */
    private data class ImportSource(
        val displayName: String,
        val fileName: String,
        val isZip: Boolean
    )

    /**
     * The name comes from the provider query, then from the URI itself, and a missing name is
     * fatal. A ZIP is detected by extension or MIME type. A non-ZIP name without an extension gets
     * one from the MIME type, so "script" with text/x-python becomes "script.py" and passes the
     * support check.
     */
    private fun inspectSource(uri: Uri): ImportSource {
        val displayName = queryDisplayName(uri)
            ?: fallbackDisplayName(uri)
            ?: throw failure(ProjectErrorCode.DISPLAY_NAME_UNAVAILABLE, "无法获取文件名")
        /**
         * A provider that throws from getType yields a null MIME instead of failing the import.
         */
        val mime = runCatching { resolver.getType(uri) }.getOrNull()?.lowercase(Locale.ROOT)
        val extension = ProjectNames.extension(displayName)
        val isZip = extension == "zip" ||
            mime == "application/zip" ||
            mime == "application/x-zip-compressed"
        val fileName = if (
            isZip ||
            extension in SUPPORTED_PROJECT_EXTENSIONS ||
            extension.isNotEmpty()
        ) {
            displayName
        } else {
            displayName + extensionForMime(mime)
        }
        if (!isZip && !ProjectNames.isSupported(fileName)) {
            throw ProjectFailureException(unsupportedType(fileName))
        }
        return ImportSource(displayName, fileName, isZip)
    }

    /**
     * Returns null for a missing row, missing column or blank name so that fallbackDisplayName is
     * tried; the finally block closes the cursor even on the early return.
     */
    private fun queryDisplayName(uri: Uri): String? {
        var cursor: Cursor? = null
        return try {
            cursor = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            if (cursor?.moveToFirst() != true) return null
            val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column < 0) null else cursor.getString(column)?.takeIf { it.isNotBlank() }
        } finally {
            cursor?.close()
        }
    }

    private fun fallbackDisplayName(uri: Uri): String? {
        // Only the text after the last slash is kept, and only if it is not blank.
        val path = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
        // The URI segment is used only when it has an extension; otherwise a fixed name chosen
        // from the MIME type stands in, and null results in DISPLAY_NAME_UNAVAILABLE.
        if (path != null && ProjectNames.extension(path).isNotEmpty()) return path
        val mime = runCatching { resolver.getType(uri) }.getOrNull()?.lowercase(Locale.ROOT)
        return when (mime) {
            "text/x-python", "application/x-python-code" -> "main.py"
            "text/plain" -> "notes.txt"
            "text/csv" -> "data.csv"
            "application/json", "text/json" -> "data.json"
            "text/markdown" -> "README.md"
            "application/zip", "application/x-zip-compressed" -> "import.zip"
            else -> null
        }
    }

    /**
     * Unknown or null MIME types add nothing, leaving the name as it was for the support check in
     * inspectSource.
     */
    private fun extensionForMime(mime: String?): String = when (mime) {
        "text/x-python", "application/x-python-code" -> ".py"
        "text/plain" -> ".txt"
        "text/csv" -> ".csv"
        "application/json", "text/json" -> ".json"
        "text/markdown" -> ".md"
        else -> ""
    }

    /**
     * Builds the error without throwing; importSingle wraps it in a Failure while importZip and
     * inspectSource throw it as ProjectFailureException.
     */
    private fun unsupportedType(path: String): ProjectError = ProjectError(
        ProjectErrorCode.UNSUPPORTED_FILE_TYPE,
        "仅支持 .py、.txt、.csv、.json、.md 文件和 ZIP 压缩包",
        path = path
    )

    private fun encodingWarnings(
        path: String,
        encoding: ProjectTextEncoding
    ): List<ProjectWarning> {
        // Only GB18030 sources produce a warning; every other encoding returns an empty list.
        if (encoding != ProjectTextEncoding.GB18030) return emptyList()
        return listOf(
            ProjectWarning(
                ProjectWarningCode.GB18030_CONVERTED_TO_UTF8,
                "已将 GB18030/GBK 转换为 UTF-8",
                path
            )
        )
    }

    private companion object {
        /**
         * Size of the buffer placed around the raw stream before counting and unzipping.
         */
        const val BUFFER_SIZE = 32_768
    }
}
