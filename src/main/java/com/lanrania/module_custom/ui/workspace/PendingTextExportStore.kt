/*
 * Holds text in app-private files until it can be copied to a Uri the user picks. create writes
 * the text atomically under a random UUID token and returns that token. copyTo streams the file to
 * the Uri, and delete removes both the file and its backup. All three take one shared lock, and a
 * token must match a UUID-shaped pattern before any path is built from it.
 */
package com.lanrania.module_custom.ui.workspace

import android.content.Context
import android.net.Uri
import android.util.AtomicFile
import java.io.File
import java.util.UUID

object PendingTextExportStore {
    private const val DIRECTORY = "python_pending_exports"
    /**
     * 2 MiB, or 2,097,152 bytes.
     */
    private const val MAX_BYTES = 2L * 1024 * 1024
    private const val MAX_AGE_MS = 24L * 60 * 60 * 1000
    /**
     * Only 36 hex digits or dashes are accepted, so a token cannot carry path separators into a
     * file name.
     */
    private val TOKEN = Regex("^[0-9a-f-]{36}$")
    private val LOCK = Any()

    fun create(context: Context, text: String): String? = synchronized(LOCK) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        // The limit is on UTF-8 bytes, not characters. For example, 1,000,000 three-byte
        // characters come to 3,000,000 bytes, so null is returned.
        if (bytes.size.toLong() > MAX_BYTES) return null
        val directory = directory(context)
        if (!directory.exists() && !directory.mkdirs()) return null
        // Files are only expired here, so stale exports stay until the next create.
        purgeExpired(directory)
        val token = UUID.randomUUID().toString()
        val file = AtomicFile(File(directory, "$token.txt"))
        val output = try {
            file.startWrite()
        } catch (e: Exception) {
            return null
        }
        try {
            output.write(bytes)
            file.finishWrite(output)
        } catch (e: Exception) {
            // failWrite abandons the partial write, so null is returned and no token is handed
            // out.
            file.failWrite(output)
            return null
        }
        return token
    }

    fun copyTo(context: Context, token: String, uri: Uri): Boolean = synchronized(LOCK) {
        // An unknown or malformed token gives false without opening the Uri.
        val source = sourceFile(context, token) ?: return@synchronized false
        runCatching {
            AtomicFile(source).openRead().use { input ->
                context.applicationContext.contentResolver.openOutputStream(uri, "wt").use { output ->
                    checkNotNull(output) { "output stream unavailable" }
                    input.copyTo(output)
                    output.flush()
                }
            }
        }.isSuccess
    }

    fun delete(context: Context, token: String?) {
        synchronized(LOCK) {
            if (token == null || !TOKEN.matches(token)) return
            val file = File(directory(context), "$token.txt")
            file.delete()
            // Also removes the AtomicFile backup, which sourceFile would otherwise still accept.
            File(file.path + ".bak").delete()
        }
    }

    // AtomicFile may leave only its ".bak" backup behind; it can still be read.
    private fun sourceFile(context: Context, token: String): File? {
        if (!TOKEN.matches(token)) return null
        val file = File(directory(context), "$token.txt")
        return file.takeIf { it.isFile || File(it.path + ".bak").isFile }
    }

    private fun directory(context: Context) = File(
        context.applicationContext.filesDir,
        DIRECTORY,
    )

    private fun purgeExpired(directory: File, now: Long = System.currentTimeMillis()) {
        directory.listFiles().orEmpty()
            .filter { now - it.lastModified() > MAX_AGE_MS }
            .forEach { it.delete() }
    }
}
