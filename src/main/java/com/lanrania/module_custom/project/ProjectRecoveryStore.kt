/*
 * Keeps up to five JSON recovery points per source project under the app's files directory, each
 * written through AtomicFile. Saving fingerprints the snapshot and returns the newest existing
 * point when its stored fingerprint matches; otherwise it writes a new file and trims older ones.
 * Listing parses every file and skips unreadable ones, and reading rebuilds a snapshot by id. All
 * file access is serialized on one companion-level lock that every instance shares.
 */
package com.lanrania.module_custom.project

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores a bounded, checksummed ring of local project versions.
 */
class ProjectRecoveryStore(context: Context) {
    /**
     * The directory is created on demand by save and list; read does not create it.
     */
    private val root = File(context.applicationContext.filesDir, DIRECTORY)

    fun save(
        sourceProjectId: String,
        snapshot: ProjectSnapshot
    ): ProjectResult<ProjectRecoveryPoint> = synchronized(LOCK) {
        if (!root.exists() && !root.mkdirs()) return failure("无法创建恢复目录")
        // This is the newest point for the project, because listInternal sorts by createdAt
        // descending.
        val latest = listInternal(sourceProjectId).firstOrNull()
        val checksum = fingerprint(snapshot)
        // The newest file is re-read for its stored fingerprint, and any read or parse error
        // counts as a mismatch, so a new point is written.
        if (latest != null && latest.recoveryId.let { id ->
                runCatching {
                    JSONObject(
                        AtomicFile(File(root, "$id.json")).openRead().bufferedReader(Charsets.UTF_8).use { it.readText() }
                    ).optString("fingerprint")
                }.getOrDefault("") == checksum
            }
        ) return ProjectResult.Success(latest)

        val recoveryId = UUID.randomUUID().toString()
        val createdAt = System.currentTimeMillis()
        val files = JSONArray()
        // The array keeps the iteration order of snapshot.files, and read restores that order into
        // a LinkedHashMap.
        snapshot.files.forEach { (path, content) ->
            files.put(JSONObject().put("path", path).put("content", content))
        }
        val payload = JSONObject()
            .put("version", 1)
            .put("recoveryId", recoveryId)
            .put("sourceProjectId", sourceProjectId)
            .put("projectName", snapshot.projectName)
            .put("entryFile", snapshot.entryFile ?: JSONObject.NULL)
            .put("createdAt", createdAt)
            .put("fingerprint", checksum)
            .put("files", files)
        val atomic = AtomicFile(File(root, "$recoveryId.json"))
        var stream: FileOutputStream? = null
        try {
            stream = atomic.startWrite()
            stream.write(payload.toString().toByteArray(Charsets.UTF_8))
            atomic.finishWrite(stream)
        } catch (error: Exception) {
            // failWrite runs only if startWrite returned a stream, and it discards the partial
            // write.
            stream?.let(atomic::failWrite)
            return failure("自动恢复点保存失败", error.message)
        }
        // Trimming runs after the new file exists, so the new file counts toward the limit. With
        // five points already stored, the sixth save deletes the oldest.
        trim(sourceProjectId)
        ProjectResult.Success(
            ProjectRecoveryPoint(recoveryId, sourceProjectId, snapshot.projectName, snapshot.entryFile, snapshot.files.size, createdAt)
        )
    }

    fun list(sourceProjectId: String? = null): ProjectResult<List<ProjectRecoveryPoint>> = synchronized(LOCK) {
        if (!root.exists() && !root.mkdirs()) return failure("无法读取恢复目录")
        ProjectResult.Success(listInternal(sourceProjectId))
    }

    fun read(recoveryId: String): ProjectResult<ProjectSnapshot> {
        // Only 36 characters of lowercase hex digits and dashes are accepted, so the id cannot
        // contain a path separator or leave root.
        if (!ID.matches(recoveryId)) return failure("恢复点标识无效", code = ProjectErrorCode.INVALID_PROJECT_ID)
        synchronized(LOCK) {
            val file = File(root, "$recoveryId.json")
            // A lone .bak file still counts, since AtomicFile.openRead falls back to the backup.
            if (!file.isFile && !File(file.path + ".bak").isFile) return failure("恢复点不存在", code = ProjectErrorCode.PROJECT_NOT_FOUND)
            return try {
                val json = JSONObject(AtomicFile(file).openRead().bufferedReader(Charsets.UTF_8).use { it.readText() })
                val files = json.getJSONArray("files")
                val snapshotFiles = linkedMapOf<String, String>()
                for (index in 0 until files.length()) {
                    val item = files.getJSONObject(index)
                    snapshotFiles[item.getString("path")] = item.getString("content")
                }
                // A null entryFile is stored as JSON null, and it is mapped back to Kotlin null
                // here.
                ProjectResult.Success(ProjectSnapshot(json.getString("projectName"), snapshotFiles, if (json.isNull("entryFile")) null else json.getString("entryFile")))
            } catch (error: Exception) {
                failure("恢复点已损坏", error.message, ProjectErrorCode.STORAGE_READ_FAILED)
            }
        }
    }

    /**
     * A null listFiles result is treated as empty. Files that fail to parse or that lack a
     * required field are dropped without error.
     */
    private fun listInternal(sourceProjectId: String?): List<ProjectRecoveryPoint> = root.listFiles()
        .orEmpty().asSequence().filter { it.isFile && it.extension == "json" }
        .mapNotNull { file ->
            runCatching {
                val json = JSONObject(AtomicFile(file).openRead().bufferedReader(Charsets.UTF_8).use { it.readText() })
                ProjectRecoveryPoint(
                    json.getString("recoveryId"), json.getString("sourceProjectId"), json.getString("projectName"),
                    if (json.isNull("entryFile")) null else json.getString("entryFile"), json.getJSONArray("files").length(), json.getLong("createdAt")
                )
            }.getOrNull()
        }.filter { sourceProjectId == null || it.sourceProjectId == sourceProjectId }
        .sortedByDescending { it.createdAtEpochMillis }.toList()

    /**
     * The .bak companion is deleted as well, so AtomicFile cannot later restore a trimmed point.
     */
    private fun trim(sourceProjectId: String) {
        listInternal(sourceProjectId).drop(MAX_POINTS_PER_PROJECT).forEach {
            File(root, "${it.recoveryId}.json").delete()
            File(root, "${it.recoveryId}.json.bak").delete()
        }
    }

    /**
     * Each field is prefixed with its 4-byte big-endian length, so ("ab","c") and ("a","bc") hash
     * differently. A null entryFile hashes the same as an empty one.
     */
    private fun fingerprint(snapshot: ProjectSnapshot): String {
        val digest = MessageDigest.getInstance("SHA-256")
        fun update(value: String?) {
            val bytes = (value ?: "").toByteArray(Charsets.UTF_8)
            digest.update(byteArrayOf((bytes.size ushr 24).toByte(), (bytes.size ushr 16).toByte(), (bytes.size ushr 8).toByte(), bytes.size.toByte()))
            digest.update(bytes)
        }
        update(snapshot.projectName); update(snapshot.entryFile)
        snapshot.files.forEach { (path, content) -> update(path); update(content) }
        // The result is a 64-character lowercase hex string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * A failure is reported with STORAGE_WRITE_FAILED unless the caller gives another code.
     */
    private fun <T> failure(message: String, technical: String? = null, code: ProjectErrorCode = ProjectErrorCode.STORAGE_WRITE_FAILED): ProjectResult<T> = ProjectResult.Failure(ProjectError(code, message, technicalMessage = technical))

    private companion object {
        const val DIRECTORY = "python_project_recovery"
        const val MAX_POINTS_PER_PROJECT = 5
        val LOCK = Any()
        val ID = Regex("^[0-9a-f-]{36}$")
    }
}
