package com.lanrania.module_custom.ui.workspace

import android.app.Application
import android.util.AtomicFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.ProjectImportLimits
import com.lanrania.module_custom.project.ProjectNames
import com.lanrania.module_custom.project.ProjectRecoveryStore
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.ProjectSnapshot
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.text.Charsets

/**
 * Python 工作区 ViewModel：管理项目、文件、内容、运行输出等状态
 *
 * 核心设计：
 * - 文件内容存储于独立原子文件，SavedStateHandle 只保存元数据（文件列表、选中文件等）
 * - 编辑内容走内存脏缓存 + revision 号 + 后台写入
 * - 内容写入采用 AtomicFile + revision 校验，防止乱序覆盖
 */
class PythonWorkspaceViewModel(
    application: Application,
    private val savedState: SavedStateHandle
) : AndroidViewModel(application) {

    // 每次打开编辑器创建的会话 ID，用于隔离不同次打开的文件目录
    private val sessionId = savedState.get<String>(KEY_SESSION_ID) ?: UUID.randomUUID().toString().also {
        savedState[KEY_SESSION_ID] = it
    }
    private val sessionDirectory = File(application.filesDir, "python_workspace_sessions/$sessionId").apply { mkdirs() }
    private val contentCache = mutableMapOf<String, String>()
    private val contentRevisions = mutableMapOf<String, Long>()

    // 内容写入 revision 计数器：每次编辑递增，防止乱序写入覆盖
    private var nextContentRevision = 0L
    private val persistedRevisions = mutableMapOf<String, Long>()
    // 记录哪些文件有未保存的变更
    private val dirtyFiles = mutableSetOf<String>()
    private val editorViewports = mutableMapOf<String, EditorViewport>()
    private val persistenceLock = ReentrantLock()
    private val libraryMutex = Mutex()

    /** 原子项目仓库 */
    internal val projectRepository = AtomicProjectRepository(
        application,
        ProjectImportLimits(
            maxFiles = MAX_PROJECT_FILES,
            maxProjectBytes = MAX_PROJECT_TOTAL_BYTES,
            maxRelativePathChars = 80,
            maxPathSegmentChars = MAX_FILE_NAME_CHARS,
            maxProjectNameChars = MAX_PROJECT_NAME_CHARS
        )
    )
    /** 项目恢复存储 */
    internal val recoveryStore = ProjectRecoveryStore(application)

    /** 项目名称，持久化到 SavedState */
    var projectName: String
        get() = savedState[KEY_PROJECT_NAME] ?: "我的第一个程序"
        set(value) { savedState[KEY_PROJECT_NAME] = value.take(MAX_PROJECT_NAME_CHARS) }

    /** 当前项目在原子仓库中的 ID */
    var projectId: String?
        get() = savedState[KEY_PROJECT_ID]
        private set(value) {
            if (value == null) savedState.remove<String>(KEY_PROJECT_ID)
            else savedState[KEY_PROJECT_ID] = value
        }

    /** 当前选中文件的代码内容，set 时递增 revision 并标记脏 */
    var code: String
        get() = contentFor(selectedFile)
        set(value) {
            val current = contentFor(selectedFile)
            if (current == value) return
            contentCache[selectedFile] = value
            val revision = ++nextContentRevision
            contentRevisions[selectedFile] = revision
            dirtyFiles += selectedFile
        }

    /** 实时输入 Stdin 内容（运行程序用） */
    var liveInput: String
        get() = savedState[KEY_LIVE_INPUT] ?: ""
        set(value) { savedState[KEY_LIVE_INPUT] = value.take(MAX_SAVED_INPUT_CHARS) }

    /** 程序输出（截断保存） */
    var output: String
        get() = savedState[KEY_OUTPUT] ?: ""
        set(value) {
            savedState[KEY_OUTPUT] = value.take(MAX_SAVED_OUTPUT_CHARS)
            outputPreviewOnly = value.length > MAX_SAVED_OUTPUT_CHARS
        }

    /** 输出是否仅预览（被截断了） */
    var outputPreviewOnly: Boolean
        get() = savedState[KEY_OUTPUT_PREVIEW_ONLY] ?: false
        private set(value) { savedState[KEY_OUTPUT_PREVIEW_ONLY] = value }

    /** 最近一次运行耗时 (ms) */
    var runDurationMs: Long
        get() = savedState[KEY_RUN_DURATION_MS] ?: 0L
        set(value) { savedState[KEY_RUN_DURATION_MS] = value.coerceAtLeast(0L) }

    /** 最近一次运行退出码 */
    var runExitCode: Int
        get() = savedState[KEY_RUN_EXIT_CODE] ?: 0
        set(value) { savedState[KEY_RUN_EXIT_CODE] = value }

    /** 运行输出是否被截断 */
    var runOutputTruncated: Boolean
        get() = savedState[KEY_RUN_OUTPUT_TRUNCATED] ?: false
        set(value) { savedState[KEY_RUN_OUTPUT_TRUNCATED] = value }

    /** 最近一次错误消息 */
    var lastErrorMessage: String
        get() = savedState[KEY_LAST_ERROR_MESSAGE] ?: ""
        set(value) { savedState[KEY_LAST_ERROR_MESSAGE] = value.take(MAX_SAVED_ERROR_MESSAGE_CHARS) }

    /** 最近一次错误 traceback */
    var lastErrorTraceback: String
        get() = savedState[KEY_LAST_ERROR_TRACEBACK] ?: ""
        set(value) { savedState[KEY_LAST_ERROR_TRACEBACK] = value.take(MAX_SAVED_TRACEBACK_CHARS) }

    /** 最近一次错误发生的文件 */
    var lastErrorFile: String
        get() = savedState[KEY_LAST_ERROR_FILE] ?: runFile
        set(value) { savedState[KEY_LAST_ERROR_FILE] = value.take(80) }

    /** 最近一次错误所在行号 */
    var lastErrorLine: Int
        get() = savedState[KEY_LAST_ERROR_LINE] ?: 1
        set(value) { savedState[KEY_LAST_ERROR_LINE] = value.coerceAtLeast(1) }

    /** 当前编辑器选中文件的名称 */
    var selectedFile: String
        get() = savedState[KEY_FILE] ?: DEFAULT_FILES.first()
        set(value) { savedState[KEY_FILE] = value }

    /** 入口文件名 */
    var entryFile: String
        get() = savedState[KEY_ENTRY_FILE] ?: DEFAULT_FILES.first()
        set(value) { savedState[KEY_ENTRY_FILE] = value }

    /** 运行时实际启动的文件名 */
    var runFile: String
        get() = savedState[KEY_RUN_FILE] ?: entryFile
        set(value) { savedState[KEY_RUN_FILE] = value }

    /** 当前项目的所有文件名列表 */
    var fileNames: List<String>
        get() = savedState.get<ArrayList<String>>(KEY_FILES)?.toList() ?: DEFAULT_FILES
        private set(value) { savedState[KEY_FILES] = ArrayList(value.distinct().take(MAX_PROJECT_FILES)) }

    /**
     * 初始化/替换整个项目（首次打开项目时调用）
     * @param name 项目名称
     * @param files 所有文件的名称→内容映射
     * @param entryFile 入口文件（必须在 files 中）
     * @return true=成功写入存储；false=校验失败或写盘失败
     */
    fun initializeProject(name: String, files: Map<String, String>, entryFile: String = files.keys.firstOrNull() ?: "main.py"): Boolean {
        val normalized = normalizeProject(files, entryFile) ?: return false
        val resolvedEntry = entryFile.takeIf { it in normalized && it.endsWith(".py", ignoreCase = true) }
            ?: ProjectNames.selectEntry(normalized.keys) ?: return false
        applyProjectState(name, normalized, resolvedEntry)
        val persisted = replaceStoredProject(normalized)
        if (persisted) dirtyFiles -= normalized.keys else dirtyFiles += normalized.keys
        return persisted
    }

    /**
     * 异步版本的 initializeProject：在 IO 线程写入存储，不阻塞 UI
     * @param existingProjectId 已存在的项目 ID（重新初始化时传递，用于覆盖保存）
     */
    suspend fun initializeProjectAsync(
        name: String,
        files: Map<String, String>,
        entryFile: String = files.keys.firstOrNull() ?: "main.py",
        existingProjectId: String? = null
    ): Boolean {
        val normalized = normalizeProject(files, entryFile) ?: return false
        val resolvedEntry = entryFile.takeIf { it in normalized && it.endsWith(".py", ignoreCase = true) }
            ?: ProjectNames.selectEntry(normalized.keys) ?: return false
        // 生成唯一的项目名
        val resolvedName = if (existingProjectId != null) name else withContext(Dispatchers.IO) {
            val existingNames = projectRepository.listProjects().getOrNull()?.map { it.projectName }.orEmpty()
            ProjectNames.availableProjectName(name, existingNames, MAX_PROJECT_NAME_CHARS)
        }
        applyProjectState(resolvedName, normalized, resolvedEntry)
        
        val persisted = withContext(Dispatchers.IO) { replaceStoredProject(normalized) }
        if (persisted) dirtyFiles -= normalized.keys else dirtyFiles += normalized.keys
        projectId = existingProjectId // 如果有 existingProjectId 就带进去
        if (!persisted) return false
        
        // 持久化完成后触发项目库同步
        return syncProjectLibrary(createRecovery = false)
    }

    /** 添加新文件到项目 */
    fun addFile(fileName: String): Boolean {
        if (!isValidProjectPath(fileName)) return false
        // 插入前：检查路径冲突 + 文件数上限
        if (hasPathCollision(fileName)) return false
        if (fileNames.size >= MAX_PROJECT_FILES) return false
        return setFileContent(fileName, defaultContent(fileName))
    }

    /**
     * 创建文件夹（实际上创建一个 __init__.py 占位文件）
     * 逐级校验路径合法性
     * @return 创建的占位文件路径，失败返回 null
     */
    fun createFolder(folderName: String): String? {
        val cleanName = folderName.trim().trim('/').replace('\\', '/')
        val unsafePath = Regex("[\\\\:*?\"<>|]")
        if (cleanName.isBlank() || cleanName.length > 80 || cleanName.split('/').any { it.isBlank() || it == "." || it == ".." || unsafePath.containsMatchIn(it) }) return null
        val marker = "$cleanName/__init__.py"
        return marker.takeIf(::addFile)
    }

    /** 重命名文件：写入新文件成功后才删除旧文件，失败不丢数据 */
    fun renameFile(oldName: String, newName: String): Boolean {
        if (oldName !in fileNames || oldName == newName || !isValidProjectPath(newName) || hasPathCollision(newName, ignoredName = oldName)) return false
        val content = contentFor(oldName)
        val revision = ++nextContentRevision
        // 先写新文件内容，写成功后再改索引，最后删旧的——顺序很重要，不允许中间态丢数据
        if (!persist(newName, content, revision)) {
            deleteSessionBody(newName)
            persistedRevisions -= newName
            return false
        }
        val index = fileNames.indexOf(oldName)
        fileNames = fileNames.toMutableList().apply { this[index] = newName }
        contentCache.remove(oldName); contentRevisions.remove(oldName); persistedRevisions.remove(oldName)
        dirtyFiles -= oldName
        val oldViewport = editorViewports.remove(oldName)
        if (oldViewport != null) editorViewports[newName] = oldViewport
        contentCache[newName] = content
        contentRevisions[newName] = revision
        dirtyFiles -= newName
        if (selectedFile == oldName) selectedFile = newName
        if (entryFile == oldName) entryFile = newName
        if (runFile == oldName) runFile = newName
        deleteSessionBody(oldName)
        return true
    }

    /** 复制文件内容到新文件 */
    fun copyFile(sourceName: String, targetName: String): Boolean {
        if (sourceName !in fileNames || hasPathCollision(targetName) || !isValidProjectPath(targetName)) return false
        val content = contentFor(sourceName)
        return setFileContent(targetName, content)
    }

    /** 删除文件（至少保留 1 个文件） */
    fun deleteFile(fileName: String): Boolean {
        if (fileName !in fileNames || fileNames.size <= 1) return false
        val remaining = fileNames.filterNot { it == fileName }
        fileNames = remaining
        contentCache.remove(fileName); contentRevisions.remove(fileName)
        persistedRevisions.remove(fileName); dirtyFiles -= fileName; editorViewports.remove(fileName)
        deleteSessionBody(fileName)
        if (selectedFile == fileName) selectedFile = remaining.first()
        if (entryFile == fileName) entryFile = remaining.firstOrNull { it.endsWith(".py", ignoreCase = true) } ?: remaining.first()
        if (runFile == fileName) runFile = entryFile
        return true
    }

    /** 选择入口文件 */
    fun setEntryFile(fileName: String): Boolean {
        if (fileName !in fileNames || !fileName.endsWith(".py", ignoreCase = true)) return false
        entryFile = fileName
        return true
    }

    /** 设置文件内容（编辑代码时调用），新增文件时需检查路径冲突和上限 */
    fun setFileContent(fileName: String, content: String): Boolean {
        if (!isValidProjectPath(fileName)) return false
        val added = fileName !in fileNames
        if (added && (fileNames.size >= MAX_PROJECT_FILES || hasPathCollision(fileName))) return false
        val revision = ++nextContentRevision
        if (added) {
            // 新增文件先落盘，成功后再加入文件列表
            if (!persist(fileName, content, revision)) {
                deleteSessionBody(fileName)
                persistedRevisions.remove(fileName)
                return false
            }
            fileNames = fileNames + fileName
            contentCache[fileName] = content
            contentRevisions[fileName] = revision
            dirtyFiles -= fileName
            return true
        }
        contentCache[fileName] = content; contentRevisions[fileName] = revision
        val persisted = persist(fileName, content, revision); if (persisted) dirtyFiles -= fileName else dirtyFiles += fileName
        return persisted
    }

    /** 同步刷写当前选中文件到磁盘 */
    fun flushSelectedFile(): Boolean {
        val cached = contentCache[selectedFile] ?: return true
        val revision = contentRevisions[selectedFile] ?: 0L
        val persisted = persist(selectedFile, cached, revision); if (persisted) dirtyFiles -= selectedFile else dirtyFiles += selectedFile
        return persisted
    }

    /** 异步刷写指定文件到磁盘 */
    suspend fun flushFileAsync(fileName: String = selectedFile): Boolean {
        val cached = contentCache[fileName] ?: return true
        val revision = contentRevisions[fileName] ?: 0L
        val persisted = withContext(Dispatchers.IO) { persist(fileName, cached, revision) }
        if (persisted && isRevisionPersisted(fileName, contentRevisions[fileName] ?: 0L)) dirtyFiles -= fileName else dirtyFiles += fileName
        return persisted
    }

    /** 异步刷写全部文件 → 同步项目库 */
    suspend fun flushAllFilesAsync(): Boolean {
        // 每个文件都尝试刷写，不因某个文件失败而中断
        var allPersisted = true
        for (name in fileNames) if (!flushFileAsync(name)) allPersisted = false
        if (!allPersisted || fileNames.any(::hasUnsavedChanges)) return false
        return syncProjectLibrary(createRecovery = true)
    }

    /** 后台静默刷写文件（不阻塞 UI；离开页面后仍写完） */
    fun flushFileInBackground(fileName: String = selectedFile) { viewModelScope.launch(NonCancellable) { if (flushFileAsync(fileName)) syncProjectLibrary(createRecovery = true) } }
    fun fileContent(fileName: String): String = contentFor(fileName)

    /** 返回当前项目的快照（所有文件内容拷贝） */
    fun projectFilesSnapshot(): LinkedHashMap<String, String> = LinkedHashMap<String, String>().also { for (name in fileNames) it[name] = contentFor(name) }
    fun projectSnapshot(): ProjectSnapshot = ProjectSnapshot(projectName, projectFilesSnapshot(), entryFile.takeIf { it in fileNames && it.endsWith(".py", ignoreCase = true) })
    /** 同步到原子项目仓库：创建或保存 + 写入恢复点 */
    suspend fun syncProjectLibrary(createRecovery: Boolean = true): Boolean = libraryMutex.withLock {
        val snapshot = projectSnapshot(); val currentId = projectId
        when (val result = withContext(Dispatchers.IO) {
            if (currentId == null) projectRepository.createProject(snapshot) else {
                if (createRecovery) projectRepository.readProject(currentId).getOrNull()?.let { recoveryStore.save(currentId, it) }
                projectRepository.saveProject(currentId, snapshot)
            }
        }) { is ProjectResult.Success -> { projectId = result.value.projectId; true }; is ProjectResult.Failure -> false }
    }
    fun hasUnsavedChanges(fileName: String = selectedFile): Boolean = fileName in dirtyFiles

    /** 记住编辑器滚动和光标位置，切换文件时恢复 */
    fun rememberEditorViewport(fileName: String, selectionStart: Int, selectionEnd: Int, scrollY: Int) {
        if (fileName !in fileNames) return
        editorViewports[fileName] = EditorViewport(selectionStart.coerceAtLeast(0), selectionEnd.coerceAtLeast(0), scrollY.coerceAtLeast(0))
    }
    fun editorViewport(fileName: String, contentLength: Int): EditorViewport { val saved = editorViewports[fileName] ?: return EditorViewport(contentLength, contentLength, 0); val start = saved.selectionStart.coerceIn(0, contentLength); return saved.copy(selectionStart = start, selectionEnd = saved.selectionEnd.coerceIn(start, contentLength)) }

    private fun normalizeProject(files: Map<String, String>, entryFile: String): LinkedHashMap<String, String>? {
        val source = files.ifEmpty { mapOf(DEFAULT_FILES.first() to defaultContent(DEFAULT_FILES.first())) }
        val ordered = LinkedHashMap<String, String>()
        source.takeIf { entryFile in it }?.let { ordered[entryFile] = it.getValue(entryFile) }
        source.forEach { (name, content) -> ordered.putIfAbsent(name, content) }
        if (ordered.size > MAX_PROJECT_FILES || ordered.keys.any { !isValidProjectPath(it) }) return null
        if (ordered.keys.map { it.lowercase() }.distinct().size != ordered.size || ProjectNames.selectEntry(ordered.keys) == null) return null
        // 单文件与项目 UTF-8 总字节数上限
        var total = 0L
        ordered.values.forEach { content ->
            val size = content.toByteArray(Charsets.UTF_8).size
            if (size > MAX_FILE_BYTES) return null
            total += size
            if (total > MAX_PROJECT_TOTAL_BYTES) return null
        }
        return ordered
    }

    /** 应用新项目状态到内存：重置 revision + 清脏 + 重置运行状态 */
    private fun applyProjectState(name: String, files: LinkedHashMap<String, String>, entryFile: String) { contentCache.clear(); contentCache.putAll(files); editorViewports.clear(); contentRevisions.clear(); for (file in files.keys) contentRevisions[file] = ++nextContentRevision; dirtyFiles.clear(); dirtyFiles += files.keys; projectName = name; fileNames = files.keys.toList(); this.entryFile = entryFile; selectedFile = entryFile; runFile = entryFile; output = ""; runDurationMs = 0L; runExitCode = 0; runOutputTruncated = false; lastErrorMessage = ""; lastErrorTraceback = ""; lastErrorFile = entryFile; lastErrorLine = 1 }
    internal fun replaceStoredProject(files: LinkedHashMap<String, String>): Boolean = persistenceLock.withLock { sessionDirectory.listFiles()?.forEach(File::delete); persistedRevisions.clear(); files.all { (fileName, content) -> persistLocked(fileName, content.toByteArray(Charsets.UTF_8)).also { if (it) persistedRevisions[fileName] = contentRevisions[fileName] ?: 0L } } }
    private fun contentFor(fileName: String): String = contentCache.getOrPut(fileName) {
        val file = contentFile(fileName)
        if (file.isFile || File(file.path + ".bak").isFile) AtomicFile(file).runCatching { openRead().bufferedReader().use { it.readText() } }.getOrElse { defaultContent(fileName) }
        else if (fileName == "main.py") savedState.get<String>(KEY_LEGACY_CODE)?.also { if (persist(fileName, it, 0L)) savedState.remove<String>(KEY_LEGACY_CODE) }
            ?: defaultContent(fileName)
        else defaultContent(fileName)
    }
    private fun persist(fileName: String, content: String, revision: Long): Boolean {
        val bytes = content.toByteArray(Charsets.UTF_8)
        if (bytes.size > MAX_FILE_BYTES) return false
        return persistenceLock.withLock { if (revision < (persistedRevisions[fileName] ?: Long.MIN_VALUE)) true else persistLocked(fileName, bytes).also { saved -> if (saved) persistedRevisions[fileName] = revision } }
    }

    private fun isRevisionPersisted(fileName: String, revision: Long): Boolean = persistenceLock.withLock {
        (persistedRevisions[fileName] ?: Long.MIN_VALUE) >= revision
    }

    private fun persistLocked(fileName: String, bytes: ByteArray): Boolean {
        val atomic = AtomicFile(contentFile(fileName)); var output: FileOutputStream? = null
        return try {
            output = atomic.startWrite(); output.write(bytes); atomic.finishWrite(output); sessionDirectory.setLastModified(System.currentTimeMillis())
            true
        } catch (e: Exception) {
            if (output != null) atomic.failWrite(output)
            false
        }
    }
    private fun contentFile(fileName: String): File { val digest = MessageDigest.getInstance("SHA-256").digest(fileName.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }; return File(sessionDirectory, "$digest.txt") }
    private fun deleteSessionBody(fileName: String) { val file = contentFile(fileName); file.delete(); File(file.path + ".bak").delete() }

    private fun isValidProjectPath(fileName: String): Boolean =
        ProjectNames.isSupported(fileName) && runCatching { ProjectNames.normalizePath(fileName, EDITOR_PATH_LIMITS) == fileName }.getOrDefault(false)
    private fun hasPathCollision(fileName: String, ignoredName: String? = null): Boolean = fileNames.any { it != ignoredName && it.lowercase() == fileName.lowercase() }

    /** SavedState 键与限制常量 */
    companion object {
        private const val MAX_PROJECT_FILES = 128
        private const val MAX_INITIAL_PROJECT_FILES = 128
        private const val MAX_FILE_NAME_CHARS = 80
        private const val MAX_FILE_BYTES = 2 * 1024 * 1024
        private const val MAX_PROJECT_TOTAL_BYTES = 8L * 1024L * 1024L
        private const val KEY_SESSION_ID = "workspace_session_id"
        private const val KEY_FILES = "project_files"
        private const val KEY_FILE = "selected_file"
        private const val KEY_ENTRY_FILE = "entry_file"
        private const val KEY_LEGACY_CODE = "code"
        private const val KEY_LIVE_INPUT = "live_input"
        private const val KEY_OUTPUT = "output"
        private const val KEY_OUTPUT_PREVIEW_ONLY = "output_preview_only"
        private const val KEY_RUN_DURATION_MS = "run_duration_ms"
        private const val KEY_RUN_EXIT_CODE = "run_exit_code"
        private const val KEY_RUN_OUTPUT_TRUNCATED = "run_output_truncated"
        private const val KEY_LAST_ERROR_MESSAGE = "last_error_message"
        private const val KEY_LAST_ERROR_TRACEBACK = "last_error_traceback"
        private const val KEY_LAST_ERROR_FILE = "last_error_file"
        private const val KEY_LAST_ERROR_LINE = "last_error_line"
        private const val KEY_RUN_FILE = "run_file"
        private const val KEY_PROJECT_NAME = "project_name"
        private const val KEY_PROJECT_ID = "project_id"
        private const val MAX_PROJECT_NAME_CHARS = 100

        private const val MAX_SAVED_INPUT_CHARS = 4_096
        private const val MAX_SAVED_OUTPUT_CHARS = 32_768
        private const val MAX_SAVED_TRACEBACK_CHARS = 24_576
        private const val MAX_SAVED_ERROR_MESSAGE_CHARS = 2_048
        private val DEFAULT_FILES = listOf("main.py", "utils.py", "scores.csv")
        private const val DEFAULT_CODE = "name = input(\"姓名：\")\nprint(f\"你好，{name}\")"

        // 工作区编辑时的路径校验限制
        private val EDITOR_PATH_LIMITS = ProjectImportLimits(
            maxRelativePathChars = 80,
            maxPathSegmentChars = MAX_FILE_NAME_CHARS
        )

        /** 文件默认内容（根据文件名返回预设模板） */
        private fun defaultContent(fileName: String) = when (fileName) { "main.py" -> DEFAULT_CODE; "utils.py" -> "def greet(name):\n    return f\"你好，{name}\"\n"; "scores.csv" -> "name,score\n小明,92\n小红,88\n"; else -> if (fileName.endsWith(".py", ignoreCase = true)) "# $fileName\n" else "" }
    }
}
