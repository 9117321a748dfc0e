/*
 * Checks a run request's limits, files, entry file and preset input, and returns a
 * ValidatedPythonRunRequest wrapped in a Result. Limits are checked first because the file loop
 * measures against them. The entry file is checked after the loop because it must match a
 * collected path. Each require failure throws IllegalArgumentException, which runCatching turns
 * into Result.failure carrying that message.
 */
package com.lanrania.module_custom.runtime

import com.lanrania.module_custom.project.ProjectFailureException
import com.lanrania.module_custom.project.ProjectImportLimits
import com.lanrania.module_custom.project.ProjectNames

/** 运行前对项目、入口与资源限制进行统一边界校验。 */
object PythonRunRequestValidator {
    private const val MAX_PRESET_LINES = 10_000
    private const val MAX_PRESET_INPUT_BYTES = 1 * 1024 * 1024
    private const val MAX_PATH_CHARS = 240
    private const val MAX_PATH_SEGMENT_CHARS = 128
    private const val MAX_PATH_UTF8_BYTES = 512

    fun validate(request: PythonRunRequest): Result<ValidatedPythonRunRequest> = runCatching {
        val limits = request.limits
        validateLimits(limits)

        require(request.files.isNotEmpty()) { "项目中至少需要一个文件" }
        require(request.files.size <= limits.maxFiles) { "项目文件数量超过运行上限" }

        // Duplicates are caught by exact string match, and the result holds lists built here
        // rather than the request's own.
        val seenPaths = HashSet<String>(request.files.size)
        val files = ArrayList<PythonSourceFile>(request.files.size)
        // This running total is checked after each file, so the loop fails at the first file that
        // crosses the cap: with an 8 MiB cap, a fifth 2 MiB file reaches 10 MiB and fails.
        var totalBytes = 0L
        request.files.forEach { file ->
            validatePath(file.path)
            require(seenPaths.add(file.path)) { "项目中存在重复文件：${file.path}" }
            // Sizes count UTF-8 bytes, so each Chinese character counts as three.
            val bytes = file.content.toByteArray(Charsets.UTF_8).size
            require(bytes <= limits.maxFileBytes) { "文件过大：${file.path}" }
            totalBytes += bytes
            require(totalBytes <= limits.maxProjectBytes) { "项目内容超过运行上限" }
            files.add(PythonSourceFile(file.path, file.content))
        }

        validatePath(request.entryFile)
        // The suffix check ignores case, so MAIN.PY passes, but the path itself must match a file
        // path exactly.
        require(request.entryFile.endsWith(".py", ignoreCase = true)) { "首先运行的文件必须是 .py 文件" }
        require(request.entryFile in seenPaths) { "找不到首先运行的文件：${request.entryFile}" }

        require(request.presetInput.size <= MAX_PRESET_LINES) { "运行前填写的输入行数过多" }
        val presetInput = ArrayList<String>(request.presetInput.size)
        var presetInputBytes = 0L
        request.presetInput.forEach { line ->
            presetInputBytes += line.toByteArray(Charsets.UTF_8).size
            require(presetInputBytes <= MAX_PRESET_INPUT_BYTES) { "运行前填写的内容过大" }
            presetInput.add(line)
        }

        ValidatedPythonRunRequest(
            files = files,
            entryFile = request.entryFile,
            presetInput = presetInput,
            preferRealtimeInput = request.preferRealtimeInput,
            limits = limits.copy()
        )
    }

    private fun validateLimits(limits: PythonRunLimits) {
        require(limits.timeoutMs in PythonRunLimits.MIN_TIMEOUT_MS..PythonRunLimits.MAX_TIMEOUT_MS) { "运行超时必须在 1–120 秒之间" }
        require(limits.softStopGraceMs in PythonRunLimits.MIN_SOFT_STOP_GRACE_MS..PythonRunLimits.MAX_SOFT_STOP_GRACE_MS) { "停止等待时间不合法" }
        require(limits.maxOutputBytes in PythonRunLimits.MIN_OUTPUT_BYTES..PythonRunLimits.MAX_OUTPUT_BYTES) { "输出上限不合法" }
        require(limits.maxMessageBytes in PythonRunLimits.MIN_MESSAGE_BYTES..PythonRunLimits.MAX_MESSAGE_BYTES) { "消息上限不合法" }
        require(limits.maxFiles in 1..PythonRunLimits.MAX_ALLOWED_FILES) { "文件数量上限不合法" }
        require(limits.maxFileBytes in 1..PythonRunLimits.MAX_ALLOWED_FILE_BYTES) { "单文件上限不合法" }
        require(limits.maxProjectBytes in 1..PythonRunLimits.MAX_ALLOWED_PROJECT_BYTES) { "项目上限不合法" }
        // One file at the single-file cap must fit in the project, so a 2 MiB file cap with a 1
        // MiB project cap is rejected.
        require(limits.maxProjectBytes >= limits.maxFileBytes) { "项目上限不能小于单文件上限" }
    }

    private fun validatePath(path: String) {
        require(path.isNotBlank()) { "文件名不能为空" }
        val pathBytes = path.toByteArray(Charsets.UTF_8)
        // Bytes are checked before normalization: 171 three-byte characters make 513 bytes and
        // fail here, though they are under 240 characters.
        require(pathBytes.size <= MAX_PATH_UTF8_BYTES) { "文件路径过长" }
        val normalized = try {
            ProjectNames.normalizePath(path, ProjectImportLimits(maxRelativePathChars = MAX_PATH_CHARS, maxPathSegmentChars = MAX_PATH_SEGMENT_CHARS))
        } catch (exception: ProjectFailureException) {
            // It is rethrown as IllegalArgumentException with the user message, matching the
            // failures raised by require.
            throw IllegalArgumentException(exception.projectError.userMessage)
        }
        // A path that normalization would change is rejected instead of rewritten.
        require(normalized == path) { "文件路径必须使用规范的相对路径" }
    }
}
