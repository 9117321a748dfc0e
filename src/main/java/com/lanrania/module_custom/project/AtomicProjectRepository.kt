/*
 * Stores Python projects under the app's files directory, one UUID-named directory per project
 * holding a JSON manifest and a "files" subdirectory of text bodies, each named by the SHA-256 of
 * its path. Each public operation runs under one process-wide lock and first calls prepareRoot,
 * which also repairs saves interrupted by a crash, before reading manifests through readManifest
 * or writing through writeProject. A save is built in a staging directory, then swapped in by
 * renames, with the previous directory kept as a backup until the swap succeeds. Deleting moves a
 * project into a trash directory that restore renames back out of, and listing deleted projects
 * first purges entries past the retention period. Helpers throw exceptions built by failure, and
 * the public methods turn them into ProjectResult.Failure values instead of letting them escape.
 */
package com.lanrania.module_custom.project

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The same limits check snapshots before they are written and check manifests and bodies when they
 * are read back, so stored data is held to the rules it was saved under.
 */
internal class AtomicProjectRepository(
    context: Context,
    private val limits: ProjectImportLimits = ProjectImportLimits(),
) : ProjectRepository {
    /**
     * Everything this class deletes must resolve inside this directory, because safeDelete refuses
     * any other path; staging, backup and trash directories all live directly under it.
     */
    private val rootDirectory = File(context.applicationContext.filesDir, ROOT_DIRECTORY)
    /**
     * The trash name starts with "." and does not match PROJECT_ID, so listProjects skips it. It
     * has neither transaction prefix, so recovery leaves it alone, and being under the root lets
     * safeDelete purge its entries.
     */
    private val trashDirectory = File(rootDirectory, TRASH_DIRECTORY)

    /**
     * Reads manifests without bodies, so listing never opens file contents; staging and backup
     * directories fail the PROJECT_ID filter and are not listed.
     */
    override fun listProjects(): ProjectResult<List<StoredProject>> = synchronized(GLOBAL_LOCK) {
        prepareRoot()?.let { return ProjectResult.Failure(it) }
        val warnings = mutableListOf<ProjectWarning>()
        val projects = rootDirectory.listFiles().orEmpty().asSequence()
            .filter { it.isDirectory && PROJECT_ID.matches(it.name) }
            .mapNotNull { directory ->
                when (val manifest = readManifest(directory, includeFiles = false)) {
                    is ProjectResult.Success -> manifest.value.toStoredProject()
                    is ProjectResult.Failure -> {
                        // An unreadable project does not fail the whole listing; it is dropped and
                        // reported as one warning carrying its directory name.
                        warnings.add(
                            ProjectWarning(
                                code = ProjectWarningCode.CORRUPT_PROJECT_SKIPPED,
                                message = "已跳过无法读取的项目",
                                path = directory.name,
                            ),
                        )
                        null
                    }
                }
            }
            .sortedByDescending { it.updatedAtEpochMillis }
            .toList()
        ProjectResult.Success(projects, warnings)
    }

    override fun readProject(projectId: String): ProjectResult<ProjectSnapshot> =
        synchronized(GLOBAL_LOCK) {
            validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
            prepareRoot()?.let { return ProjectResult.Failure(it) }
            // Building a path from projectId is only done after validateProjectId, so the id
            // cannot contain separators or "..".
            val directory = File(rootDirectory, projectId)
            if (!directory.isDirectory) {
                return ProjectResult.Failure(
                    ProjectError(
                        ProjectErrorCode.PROJECT_NOT_FOUND,
                        "项目不存在或已被删除",
                        projectId,
                    ),
                )
            }
            // The Failure is rebuilt because the success type changes from StoredManifest to
            // ProjectSnapshot.
            when (val manifest = readManifest(directory, includeFiles = true)) {
                is ProjectResult.Failure -> ProjectResult.Failure(manifest.error)
                is ProjectResult.Success -> ProjectResult.Success(manifest.value.toSnapshot())
            }
        }

    /**
     * A fresh random UUID is used, and requireExisting = false makes writeProject refuse an id
     * that already has a directory rather than overwrite it.
     */
    override fun createProject(snapshot: ProjectSnapshot): ProjectResult<StoredProject> =
        synchronized(GLOBAL_LOCK) {
            prepareRoot()?.let { return ProjectResult.Failure(it) }
            val projectId = UUID.randomUUID().toString()
            writeProject(projectId, snapshot, requireExisting = false)
        }

    /**
     * requireExisting = true means a project that was moved to the trash cannot be saved until it
     * is restored.
     */
    override fun saveProject(
        projectId: String,
        snapshot: ProjectSnapshot,
    ): ProjectResult<StoredProject> = synchronized(GLOBAL_LOCK) {
        validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
        prepareRoot()?.let { return ProjectResult.Failure(it) }
        writeProject(projectId, snapshot, requireExisting = true)
    }

    /**
     * The chosen name, explicit or generated, still passes through validateSnapshot inside
     * writeProject, so a copyName that breaks the naming rules fails the save.
     */
    override fun saveCopy(
        snapshot: ProjectSnapshot,
        copyName: String?,
    ): ProjectResult<StoredProject> = synchronized(GLOBAL_LOCK) {
        prepareRoot()?.let { return ProjectResult.Failure(it) }
        val name = copyName ?: defaultCopyName(snapshot.projectName)
        val projectId = UUID.randomUUID().toString()
        writeProject(projectId, snapshot.copy(projectName = name), requireExisting = false)
    }

    /**
     * Soft delete: the manifest is read first, so a project whose manifest cannot be read is not
     * moved, and its metadata is returned to the caller.
     */
    override fun deleteProject(projectId: String): ProjectResult<DeletedProject> =
        synchronized(GLOBAL_LOCK) {
            validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
            prepareRoot()?.let { return ProjectResult.Failure(it) }
            val directory = File(rootDirectory, projectId)
            if (!directory.isDirectory) {
                return ProjectResult.Failure(
                    ProjectError(
                        ProjectErrorCode.PROJECT_NOT_FOUND,
                        "项目不存在或已被删除",
                        projectId,
                    ),
                )
            }
            // The manifest is read before the move because its metadata goes into the returned
            // DeletedProject.
            val manifest = when (val result = readManifest(directory, includeFiles = false)) {
                is ProjectResult.Success -> result.value
                is ProjectResult.Failure -> return ProjectResult.Failure(result.error)
            }
            if (!trashDirectory.exists() && !trashDirectory.mkdirs()) {
                return ProjectResult.Failure(
                    ProjectError(
                        ProjectErrorCode.STORAGE_UNAVAILABLE,
                        "无法创建最近删除目录",
                        projectId,
                    ),
                )
            }
            // A stale trash entry with the same id is removed first, since renaming onto an
            // existing directory can fail.
            val target = File(trashDirectory, projectId)
            if (target.exists()) safeDelete(target)
            if (!directory.renameTo(target)) {
                return ProjectResult.Failure(
                    ProjectError(
                        ProjectErrorCode.STORAGE_WRITE_FAILED,
                        "项目移入最近删除失败",
                        projectId,
                    ),
                )
            }
            // The trash entry's modification time records when it was deleted.
            val deletedAt = System.currentTimeMillis()
            // The result of setLastModified is not checked, so the time listDeletedProjects later
            // reports can differ from the deletedAt returned here.
            target.setLastModified(deletedAt)
            ProjectResult.Success(
                DeletedProject(
                    project = manifest.toStoredProject(),
                    deletedAtEpochMillis = deletedAt,
                ),
            )
        }

    /**
     * Expired entries are purged before listing, so they are never shown; unlike listProjects,
     * unreadable trash entries are dropped without a warning.
     */
    override fun listDeletedProjects(): ProjectResult<List<DeletedProject>> =
        synchronized(GLOBAL_LOCK) {
            prepareRoot()?.let { return ProjectResult.Failure(it) }
            purgeExpiredTrash()
            // Entry order follows lastModified, which deleteProject sets at deletion time, so the
            // most recently deleted project comes first.
            val projects = trashDirectory.listFiles().orEmpty().asSequence()
                .filter { it.isDirectory && PROJECT_ID.matches(it.name) }
                .mapNotNull { directory ->
                    when (val manifest = readManifest(directory, includeFiles = false)) {
                        is ProjectResult.Success -> DeletedProject(
                            project = manifest.value.toStoredProject(),
                            deletedAtEpochMillis = directory.lastModified(),
                        )
                        is ProjectResult.Failure -> null
                    }
                }
                .sortedByDescending { it.deletedAtEpochMillis }
                .toList()
            ProjectResult.Success(projects)
        }

    /**
     * The manifest is checked before moving, so a corrupt trash entry stays in the trash and its
     * error is returned.
     */
    override fun restoreDeletedProject(
        projectId: String,
    ): ProjectResult<StoredProject> = synchronized(GLOBAL_LOCK) {
        validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
        prepareRoot()?.let { return ProjectResult.Failure(it) }
        val source = File(trashDirectory, projectId)
        if (!source.isDirectory) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.PROJECT_NOT_FOUND,
                    "最近删除中没有该项目",
                    projectId,
                ),
            )
        }
        val manifest = when (val result = readManifest(source, includeFiles = false)) {
            is ProjectResult.Success -> result.value
            is ProjectResult.Failure -> return ProjectResult.Failure(result.error)
        }
        val target = File(rootDirectory, projectId)
        // A live project with the same id is never overwritten; the trash entry stays where it is.
        if (target.exists()) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "项目已经存在，无法重复恢复",
                    projectId,
                ),
            )
        }
        if (!source.renameTo(target)) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "恢复项目失败",
                    projectId,
                ),
            )
        }
        ProjectResult.Success(manifest.toStoredProject())
    }

    /**
     * Idempotent: a missing trash entry counts as success. Success is decided by checking
     * existence again, because safeDelete reports nothing and silently skips paths it cannot
     * resolve inside the root.
     */
    override fun permanentlyDeleteProject(projectId: String): ProjectResult<Unit> =
        synchronized(GLOBAL_LOCK) {
            validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
            prepareRoot()?.let { return ProjectResult.Failure(it) }
            val directory = File(trashDirectory, projectId)
            if (!directory.exists()) return ProjectResult.Success(Unit)
            safeDelete(directory)
            if (directory.exists()) {
                return ProjectResult.Failure(
                    ProjectError(
                        ProjectErrorCode.STORAGE_WRITE_FAILED,
                        "彻底删除失败",
                        projectId,
                    ),
                )
            }
            ProjectResult.Success(Unit)
        }

    /**
     * readProject takes GLOBAL_LOCK again while it is already held; JVM monitors are reentrant, so
     * this does not deadlock. The full snapshot, bodies included, is loaded and then passed to the
     * snapshot overload.
     */
    override fun saveCopy(
        sourceProjectId: String,
        copyName: String?,
    ): ProjectResult<StoredProject> = synchronized(GLOBAL_LOCK) {
        when (val source = readProject(sourceProjectId)) {
            is ProjectResult.Failure -> ProjectResult.Failure(source.error)
            is ProjectResult.Success -> saveCopy(source.value, copyName)
        }
    }

    /**
     * Validates the target state and the snapshot, writes everything into a staging directory,
     * then commits with two renames; requireExisting chooses between replacing a project and
     * creating a new one.
     */
    private fun writeProject(
        projectId: String,
        sourceSnapshot: ProjectSnapshot,
        requireExisting: Boolean,
    ): ProjectResult<StoredProject> {
        // Ids from UUID.randomUUID() are lowercase version-4 UUIDs, which always pass this check,
        // so for the create paths it only guards the id's format.
        validateProjectId(projectId)?.let { return ProjectResult.Failure(it) }
        val finalDirectory = File(rootDirectory, projectId)
        if (requireExisting && !finalDirectory.isDirectory) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.PROJECT_NOT_FOUND,
                    "要保存的项目不存在",
                    projectId,
                ),
            )
        }
        if (!requireExisting && finalDirectory.exists()) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "项目标识冲突，请重试",
                    projectId,
                ),
            )
        }

        // From here on only the normalized copy returned by validateSnapshot is used, never
        // sourceSnapshot.
        val snapshot = try {
            validateSnapshot(sourceSnapshot)
        } catch (exception: ProjectFailureException) {
            return ProjectResult.Failure(exception.projectError)
        }
        // This one timestamp becomes updatedAt, which listProjects sorts by.
        val now = System.currentTimeMillis()
        // Staging and backup directories share one transaction id.
        val transaction = UUID.randomUUID().toString()
        // For example ".staging__<id>__tx__<tx>"; the prefix lets recoverInterruptedTransactions
        // remove it if the process dies before the commit.
        val staging = File(rootDirectory, STAGING_PREFIX + projectId + TRANSACTION_SEPARATOR + transaction)
        val backup = File(rootDirectory, BACKUP_PREFIX + projectId + TRANSACTION_SEPARATOR + transaction)
        // mkdirs returns false when the directory already exists, but the fresh transaction id
        // makes a name clash unlikely.
        if (!staging.mkdirs()) {
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_UNAVAILABLE,
                    "无法创建项目存储目录",
                    projectId,
                ),
            )
        }
        // Any exception while writing removes the half-written staging directory, so no partial
        // project is ever renamed into place.
        val manifest = try {
            writeStagedProject(staging, projectId, snapshot, now)
        } catch (exception: ProjectFailureException) {
            safeDelete(staging)
            return ProjectResult.Failure(exception.projectError)
        } catch (exception: Exception) {
            safeDelete(staging)
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "项目保存失败，请检查存储空间",
                    projectId,
                    technicalMessage = exception.message,
                ),
            )
        }

        // Swap in the staged directory, keeping the old one as a backup until the commit succeeds.
        if (finalDirectory.exists() && !finalDirectory.renameTo(backup)) {
            // The old project is still in place here, so dropping the staged copy leaves storage
            // unchanged.
            safeDelete(staging)
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "无法开始安全保存",
                    projectId,
                ),
            )
        }
        // If the commit rename fails, the backup is moved back. That rename's result is not
        // checked; if it also fails, the backup stays and the next prepareRoot restores it,
        // because the project directory is missing.
        if (!staging.renameTo(finalDirectory)) {
            if (backup.exists()) backup.renameTo(finalDirectory)
            safeDelete(staging)
            return ProjectResult.Failure(
                ProjectError(
                    ProjectErrorCode.STORAGE_WRITE_FAILED,
                    "无法提交项目更改",
                    projectId,
                ),
            )
        }
        // The backup is deleted only after the new directory is in place, so there is always at
        // least one complete copy on disk.
        safeDelete(backup)
        return ProjectResult.Success(manifest.toStoredProject())
    }

    /**
     * Each body file is named by the SHA-256 of its logical path, for example "main.py" becomes 64
     * lowercase hex characters plus ".txt", which BLOB_NAME accepts on read. Bodies are always
     * written as UTF-8; sourceEncoding is only recorded.
     */
    private fun writeStagedProject(
        staging: File,
        projectId: String,
        snapshot: ProjectSnapshot,
        updatedAt: Long,
    ): StoredManifest {
        val bodies = File(staging, BODIES_DIRECTORY)
        if (!bodies.mkdirs()) {
            throw failure(ProjectErrorCode.STORAGE_UNAVAILABLE, "无法创建项目文件目录")
        }
        // validateSnapshot has already re-keyed sourceEncodings by normalized path, so this lookup
        // uses the same keys as files.
        val manifestFiles = snapshot.files.map { (path, content) ->
            val blobName = sha256(path) + BODY_SUFFIX
            writeAtomic(
                targetFile = File(bodies, blobName),
                bytes = content.toByteArray(StandardCharsets.UTF_8),
                logicalPath = path,
            )
            ManifestFile(
                path = path,
                blob = blobName,
                sourceEncoding = snapshot.sourceEncodings[path] ?: ProjectTextEncoding.UTF8,
            )
        }
        val stored = StoredManifest(
            projectId = projectId,
            projectName = snapshot.projectName,
            entryFile = snapshot.entryFile,
            updatedAtEpochMillis = updatedAt,
            files = manifestFiles,
            contents = snapshot.files,
        )
        // The manifest is written after every body, so a manifest in staging means all of its
        // blobs were written.
        writeAtomic(
            targetFile = File(staging, MANIFEST_FILE),
            bytes = stored.toJson().toString().toByteArray(StandardCharsets.UTF_8),
        )
        return stored
    }

    /**
     * Parses and checks a manifest against the same rules validateSnapshot applies. With
     * includeFiles = false, blobs are neither opened nor checked for existence, and contents stays
     * empty.
     */
    private fun readManifest(
        directory: File,
        includeFiles: Boolean,
    ): ProjectResult<StoredManifest> = try {
        // The manifest is capped at MAX_MANIFEST_BYTES before parsing.
        val manifestBytes = readAtomicBounded(
            targetFile = File(directory, MANIFEST_FILE),
            logicalPath = MANIFEST_FILE,
            maxBytes = MAX_MANIFEST_BYTES,
        )
        val json = JSONObject(decodeUtf8Strict(manifestBytes, MANIFEST_FILE))
        // A missing or non-integer key makes the JSON getters throw, and the generic catch below
        // reports that as CORRUPT_PROJECT.
        if (json.getInt("version") != MANIFEST_VERSION) {
            throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目存储版本不受支持", directory.name)
        }
        val projectId = json.getString("projectId")
        // The stored id must equal the directory name, so a manifest copied into another project's
        // directory is rejected.
        if (projectId != directory.name || !PROJECT_ID.matches(projectId)) {
            throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目标识无效", directory.name)
        }
        val projectName = ProjectNames.validateProjectName(json.getString("projectName"), limits)
        val entryFile = if (json.isNull("entryFile")) null else json.getString("entryFile")
        val updatedAt = json.getLong("updatedAt")
        val filesJson = json.getJSONArray("files")
        // Zero files or more than limits.maxFiles is treated as corruption, mirroring the
        // EMPTY_ARCHIVE and TOO_MANY_FILES rules on write.
        if (filesJson.length() <= 0 || filesJson.length() > limits.maxFiles) {
            throw failure(
                ProjectErrorCode.CORRUPT_PROJECT,
                "项目文件数无效",
                directory.name,
                limit = limits.maxFiles.toLong(),
                actual = filesJson.length().toLong(),
            )
        }

        val manifestFiles = mutableListOf<ManifestFile>()
        val contents = linkedMapOf<String, String>()
        val seen = mutableSetOf<String>()
        var totalBytes = 0L
        for (index in 0 until filesJson.length()) {
            val item = filesJson.getJSONObject(index)
            val originalPath = item.getString("path")
            val path = ProjectNames.normalizePath(originalPath, limits)
            // Duplicates are found case-insensitively with Locale.ROOT, so "Main.py" and "main.py"
            // in one manifest are rejected.
            if (!ProjectNames.isSupported(path) || !seen.add(path.lowercase(Locale.ROOT))) {
                throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目文件路径无效", path)
            }
            val blobName = item.getString("blob")
            // Restricting blob names to 64 hex characters plus ".txt" keeps every body path inside
            // the bodies directory.
            if (!BLOB_NAME.matches(blobName)) {
                throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目文件索引无效", path)
            }
            // A missing sourceEncoding defaults to UTF8; a name that is not a ProjectTextEncoding
            // constant makes valueOf throw, which is reported as corrupt.
            val sourceEncoding = runCatching {
                ProjectTextEncoding.valueOf(
                    item.optString("sourceEncoding", ProjectTextEncoding.UTF8.name),
                )
            }.getOrElse {
                throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目编码信息无效", path)
            }
            manifestFiles.add(
                ManifestFile(
                    path = path,
                    blob = blobName,
                    sourceEncoding = sourceEncoding,
                ),
            )
            // Each body is capped at maxSingleFileBytes, and the running total is checked after
            // every file, so a read stops at the first file that pushes the total over
            // maxProjectBytes.
            if (includeFiles) {
                val bytes = readAtomicBounded(
                    targetFile = File(File(directory, BODIES_DIRECTORY), blobName),
                    logicalPath = path,
                    maxBytes = limits.maxSingleFileBytes,
                )
                totalBytes += bytes.size
                if (totalBytes > limits.maxProjectBytes) {
                    throw failure(
                        ProjectErrorCode.CORRUPT_PROJECT,
                        "项目总大小异常",
                        path,
                        limits.maxProjectBytes,
                        totalBytes,
                    )
                }
                contents[path] = decodeUtf8Strict(bytes, path)
            }
        }
        // The entry file must be one of the listed normalized paths and have the "py" extension,
        // the same rule validateSnapshot enforces.
        if (entryFile != null && (entryFile !in manifestFiles.map { it.path } || ProjectNames.extension(entryFile) != "py")) {
            throw failure(ProjectErrorCode.CORRUPT_PROJECT, "项目中“首先运行”的文件无效", entryFile)
        }
        ProjectResult.Success(
            StoredManifest(
                projectId = projectId,
                projectName = projectName,
                entryFile = entryFile,
                updatedAtEpochMillis = updatedAt,
                files = manifestFiles,
                contents = contents,
            ),
        )
    } catch (exception: ProjectFailureException) {
        // Structured failures keep their own code; any other exception is reported below as
        // generic corruption, with its message as detail.
        ProjectResult.Failure(exception.projectError)
    } catch (exception: Exception) {
        ProjectResult.Failure(
            ProjectError(
                ProjectErrorCode.CORRUPT_PROJECT,
                "项目数据损坏或不完整",
                path = directory.name,
                technicalMessage = exception.message,
            ),
        )
    }

/**
 * One manifest entry: the logical path, the body file name under the bodies directory, and the
 * encoding recorded for the original source.
 */
private data class ManifestFile(
        val path: String,
        val blob: String,
        val sourceEncoding: ProjectTextEncoding,
    )

    /**
     * In-memory form of a manifest. contents is filled only when it was read with includeFiles =
     * true, or built by writeStagedProject.
     */
    private data class StoredManifest(
        val projectId: String,
        val projectName: String,
        val entryFile: String?,
        val updatedAtEpochMillis: Long,
        val files: List<ManifestFile>,
        val contents: Map<String, String>,
    ) {
        /**
         * fileCount comes from files, not contents, so it is right even when bodies were not read.
         */
        fun toStoredProject(): StoredProject = StoredProject(
            projectId = projectId,
            projectName = projectName,
            entryFile = entryFile,
            fileCount = files.size,
            updatedAtEpochMillis = updatedAtEpochMillis,
        )

        /**
         * The result is only complete when the manifest was read with bodies, which readProject
         * does.
         */
        fun toSnapshot(): ProjectSnapshot = ProjectSnapshot(
            projectName = projectName,
            files = contents,
            entryFile = entryFile,
            sourceEncodings = files.associate { it.path to it.sourceEncoding },
        )

        /**
         * contents is not serialized because bodies live in blob files; a null entryFile is
         * written as JSON null, which readManifest detects with isNull.
         */
        fun toJson(): JSONObject = JSONObject()
            .put("version", MANIFEST_VERSION)
            .put("projectId", projectId)
            .put("projectName", projectName)
            .put("entryFile", entryFile ?: JSONObject.NULL)
            .put("updatedAt", updatedAtEpochMillis)
            .put(
                "files",
                JSONArray().apply {
                    files.forEach { file ->
                        put(
                            JSONObject()
                                .put("path", file.path)
                                .put("blob", file.blob)
                                .put("sourceEncoding", file.sourceEncoding.name),
                        )
                    }
                },
            )
    }

    /**
     * Returns a copy keyed by normalized path or throws a structured failure, and stops at the
     * first broken rule. Paths must already be normalized: a path that normalizePath would change
     * is rejected, not silently rewritten.
     */
    private fun validateSnapshot(snapshot: ProjectSnapshot): ProjectSnapshot {
        val projectName = ProjectNames.validateProjectName(snapshot.projectName, limits)
        if (snapshot.files.isEmpty()) {
            throw failure(ProjectErrorCode.EMPTY_ARCHIVE, "项目至少需要一个文件")
        }
        if (snapshot.files.size > limits.maxFiles) {
            throw failure(
                ProjectErrorCode.TOO_MANY_FILES,
                "项目文件数过多",
                limit = limits.maxFiles.toLong(),
                actual = snapshot.files.size.toLong(),
            )
        }
        val normalized = linkedMapOf<String, String>()
        val normalizedSourceEncodings = linkedMapOf<String, ProjectTextEncoding>()
        val seen = mutableSetOf<String>()
        var totalBytes = 0L
        for ((originalPath, content) in snapshot.files) {
            val path = ProjectNames.normalizePath(originalPath, limits)
            if (path != originalPath || !ProjectNames.isSupported(path)) {
                throw failure(ProjectErrorCode.UNSAFE_PATH, "项目文件路径无效", originalPath)
            }
            // The same case-insensitive duplicate rule as readManifest, so anything saved can also
            // be read back.
            if (!seen.add(path.lowercase(Locale.ROOT))) {
                throw failure(ProjectErrorCode.DUPLICATE_PATH, "项目中存在重复路径", path)
            }
            // Limits count UTF-8 bytes, not characters; for example "中" counts as 3 bytes.
            val bytes = content.toByteArray(StandardCharsets.UTF_8)
            if (bytes.size > limits.maxSingleFileBytes) {
                throw failure(
                    ProjectErrorCode.FILE_TOO_LARGE,
                    "单个项目文件过大",
                    path,
                    limits.maxSingleFileBytes,
                    bytes.size.toLong(),
                )
            }
            // The error for an oversized project names the file whose size pushed the running
            // total past the limit.
            totalBytes += bytes.size
            if (totalBytes > limits.maxProjectBytes) {
                throw failure(
                    ProjectErrorCode.PROJECT_TOO_LARGE,
                    "项目总大小过大",
                    path,
                    limits.maxProjectBytes,
                    totalBytes,
                )
            }
            normalized[path] = content
            // originalPath equals path at this point, because any mismatch was already rejected
            // above.
            normalizedSourceEncodings[path] =
                snapshot.sourceEncodings[originalPath] ?: ProjectTextEncoding.UTF8
        }
        val entry = snapshot.entryFile
        // The entry file must match a normalized key exactly and carry the "py" extension.
        if (entry != null && (entry !in normalized || ProjectNames.extension(entry) != "py")) {
            throw failure(ProjectErrorCode.UNSAFE_PATH, "首先运行的文件必须是项目内的 .py 文件", entry)
        }
        return ProjectSnapshot(
            projectName = projectName,
            files = normalized,
            entryFile = entry,
            sourceEncodings = normalizedSourceEncodings,
        )
    }

    /**
     * Returns null when the root is usable. Every public call runs recovery first, so leftovers
     * from a crashed save are dealt with before any read or write. The trash mkdirs result is
     * ignored here, and deleteProject checks it again.
     */
    private fun prepareRoot(): ProjectError? {
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            return ProjectError(ProjectErrorCode.STORAGE_UNAVAILABLE, "暂时无法创建项目存储空间")
        }
        if (!rootDirectory.isDirectory) {
            return ProjectError(ProjectErrorCode.STORAGE_UNAVAILABLE, "暂时无法访问项目存储空间")
        }
        recoverInterruptedTransactions()
        if (!trashDirectory.exists()) {
            trashDirectory.mkdirs()
        }
        return null
    }

    /**
     * Removes every trash entry whose age is strictly greater than the retention period. For
     * example, an entry deleted 31 days ago is removed, and one deleted 29 days ago is kept;
     * lastModified returns 0 for an unreadable entry, which therefore counts as expired.
     */
    private fun purgeExpiredTrash(now: Long = System.currentTimeMillis()) {
        trashDirectory.listFiles().orEmpty()
            .filter { now - it.lastModified() > TRASH_RETENTION_MS }
            .forEach(::safeDelete)
    }

    // Drops leftover staging directories and puts back backups whose project directory is missing.
    private fun recoverInterruptedTransactions() {
        // Both prefixes come from writeProject; other names, including the trash and project
        // directories, are left alone.
        rootDirectory.listFiles().orEmpty().forEach { file ->
            when {
                file.name.startsWith(STAGING_PREFIX) -> safeDelete(file)
                file.name.startsWith(BACKUP_PREFIX) -> {
                    // For example ".backup__<id>__tx__<tx>" becomes "<id>__tx__<tx>" after
                    // removePrefix and "<id>" after substringBefore.
                    val id = file.name
                        .removePrefix(BACKUP_PREFIX)
                        .substringBefore(TRANSACTION_SEPARATOR)
                    if (!PROJECT_ID.matches(id)) {
                        safeDelete(file)
                        return@forEach
                    }
                    val project = File(rootDirectory, id)
                    // An existing project directory means the commit finished, so the backup is
                    // obsolete; otherwise the crash happened between the two renames and the
                    // backup is the latest complete copy.
                    if (project.exists()) {
                        safeDelete(file)
                    } else {
                        // The rename result is not checked; if it fails, the backup stays and is
                        // tried again on the next prepareRoot.
                        file.renameTo(project)
                    }
                }
            }
        }
    }

    /**
     * Writes through AtomicFile so a reader sees either the old or the new content. Any error is
     * rethrown as STORAGE_WRITE_FAILED, tagged with the logical project path rather than the
     * hashed file name.
     */
    private fun writeAtomic(
        targetFile: File,
        bytes: ByteArray,
        logicalPath: String = targetFile.name,
    ) {
        val atomicFile = AtomicFile(targetFile)
        var stream: FileOutputStream? = null
        try {
            stream = atomicFile.startWrite()
            stream.write(bytes)
            atomicFile.finishWrite(stream)
        } catch (exception: Exception) {
            // stream is still null if startWrite itself threw, and then there is no partial write
            // to roll back.
            stream?.let(atomicFile::failWrite)
            throw failure(
                ProjectErrorCode.STORAGE_WRITE_FAILED,
                "写入项目文件失败",
                logicalPath,
                cause = exception,
            )
        }
    }

    /**
     * Reads through AtomicFile with a size cap. A file missing along with its backup is reported
     * as CORRUPT_PROJECT, other I/O errors as STORAGE_READ_FAILED, and structured failures pass
     * through unchanged.
     */
    private fun readAtomicBounded(
        targetFile: File,
        logicalPath: String,
        maxBytes: Long,
    ): ByteArray {
        return try {
            // AtomicFile may still hold the data only in its ".bak" file.
            val backup = File(targetFile.path + ".bak")
            if (!targetFile.isFile && !backup.isFile) {
                throw failure(
                    ProjectErrorCode.CORRUPT_PROJECT,
                    "项目文件缺失",
                    logicalPath,
                )
            }
            AtomicFile(targetFile).openRead().use { input ->
                readBounded(input, logicalPath, maxBytes, ProjectErrorCode.CORRUPT_PROJECT)
            }
        } catch (exception: ProjectFailureException) {
            // Rethrown as-is so a size or missing-file failure keeps its CORRUPT_PROJECT code
            // instead of becoming a read failure.
            throw exception
        } catch (exception: Exception) {
            throw failure(
                ProjectErrorCode.STORAGE_READ_FAILED,
                "读取项目文件失败",
                logicalPath,
                cause = exception,
            )
        }
    }

    /**
     * REPORT makes invalid byte sequences throw instead of being replaced, so damaged bodies are
     * reported as corrupt rather than loaded with substitution characters.
     */
    private fun decodeUtf8Strict(bytes: ByteArray, path: String): String {
        return try {
            StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes)).toString()
        } catch (exception: Exception) {
            throw failure(
                ProjectErrorCode.CORRUPT_PROJECT,
                "项目文件不是有效 UTF-8",
                path,
                cause = exception,
            )
        }
    }

    private fun validateProjectId(projectId: String): ProjectError? =
        if (PROJECT_ID.matches(projectId)) {
            null
        } else {
            ProjectError(ProjectErrorCode.INVALID_PROJECT_ID, "项目标识无效", projectId)
        }

    /**
     * The suffix "（副本）" is 4 characters, so the prefix keeps at most maxProjectNameChars - 4
     * characters, and never fewer than 1. For example, with a limit of 20, the name "My project"
     * becomes "My project（副本）". trimEnd stops a cut from leaving a space before the suffix.
     */
    private fun defaultCopyName(sourceName: String): String {
        val suffix = "（副本）"
        val prefix = sourceName.take((limits.maxProjectNameChars - suffix.length).coerceAtLeast(1))
            .trimEnd()
        return "$prefix$suffix"
    }

    // Deletes only files that resolve to a location inside the project root.
    private fun safeDelete(file: File) {
        // If either canonical path cannot be resolved, nothing is deleted and no error is raised;
        // callers that need certainty check existence afterwards.
        if (!file.exists()) return
        // The trailing separator stops a sibling like "python_projects_x" from matching, and stops
        // the root itself from being deleted.
        val root = runCatching { rootDirectory.canonicalFile.path + File.separator }
            .getOrNull() ?: return
        val path = runCatching { file.canonicalFile.path }.getOrNull() ?: return
        if (!path.startsWith(root)) return
        file.deleteRecursively()
    }

    /**
     * Produces 64 lowercase hex characters, two per digest byte, the form BLOB_NAME expects.
     */
    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(StandardCharsets.UTF_8))
        return digest.joinToString(separator = "") { "%02x".format(it) }
    }

    private companion object {
        const val ROOT_DIRECTORY = "python_projects"
        const val MANIFEST_FILE = "manifest.json"
        const val BODIES_DIRECTORY = "files"
        const val BODY_SUFFIX = ".txt"
        const val MANIFEST_VERSION = 1
        const val STAGING_PREFIX = ".staging__"
        const val BACKUP_PREFIX = ".backup__"
        const val TRASH_DIRECTORY = ".trash"
        const val TRANSACTION_SEPARATOR = "__tx__"
        /**
         * 256 × 1024 = 262,144 bytes.
         */
        const val MAX_MANIFEST_BYTES = 256L * 1024L
        /**
         * 30 days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms.
         */
        const val TRASH_RETENTION_MS = 30L * 24L * 60L * 60L * 1000L
        /**
         * Accepts only lowercase UUIDs with a version digit from 1 to 5 and a variant digit from 8
         * to b; UUID.randomUUID().toString() produces this form.
         */
        val PROJECT_ID =
            Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$")
        val BLOB_NAME = Regex("^[0-9a-f]{64}\\.txt$")
        /**
         * Held in the companion object, so every instance in the process shares it, and operations
         * on the same storage from different repository objects run one at a time.
         */
        val GLOBAL_LOCK = Any()
    }
}
