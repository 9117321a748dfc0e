/*
 * Stores a Python project launch request as a JSON file in the app's private files directory and
 * returns a random token that later finds it again. create checks counts, name lengths and sizes,
 * deletes specs older than a day, then writes the new spec. read turns the token back into a path
 * and rebuilds a PythonProjectLaunchSpec, or returns null. The two calls share only the directory
 * and the JSON keys.
 */
package com.lanrania.module_custom.ui.workspace

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

internal object PythonProjectLaunchStore {
    private const val DIRECTORY = "python_workspace_launch"
    /**
     * Twenty-four hours in milliseconds; any file older than this is deleted the next time create
     * runs.
     */
    private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L
    private const val MAX_FILES = 32
    private const val MAX_PROJECT_NAME_CHARS = 100
    private const val MAX_FILE_NAME_CHARS = 80
    private const val MAX_TOTAL_BYTES = 2L * 1024 * 1024
    /**
     * read checks this limit before parsing. It is larger than MAX_TOTAL_BYTES, leaving room for
     * keys, names and JSON escaping.
     */
    private const val MAX_JSON_BYTES = 3L * 1024 * 1024

    fun create(
        context: Context,
        projectName: String,
        entryFile: String,
        files: Map<String, String>
    ): String {
        require(files.size <= MAX_FILES) { "too many project files" }
        require(projectName.length <= MAX_PROJECT_NAME_CHARS) { "project name is too long" }
        require(entryFile in files) { "entry file is missing" }
        require(files.keys.all { name -> name.isNotBlank() && name.length <= MAX_FILE_NAME_CHARS }) { "invalid file name" }
        // Size is counted in UTF-8 bytes, not characters, so 1,000 two-byte characters count as
        // 2,000 bytes.
        require(files.values.sumOf { content -> content.toByteArray(Charsets.UTF_8).size.toLong() } <= MAX_TOTAL_BYTES) { "project payload is too large" }
        val directory = File(context.applicationContext.filesDir, DIRECTORY).apply { mkdirs() }
        val now = System.currentTimeMillis()
        // Drop launch specs older than MAX_AGE_MS before writing a new one.
        directory.listFiles()?.filter { file ->
            now - file.lastModified() > MAX_AGE_MS
        }?.forEach { expired ->
            expired.delete()
        }
        // The token becomes the file name, so read needs only this string to find the spec.
        val token = UUID.randomUUID().toString()
        val fileArray = JSONArray()
        files.forEach { (name, content) ->
            fileArray.put(JSONObject().put("name", name).put("content", content))
        }
        val spec = JSONObject()
            .put("projectName", projectName)
            .put("entryFile", entryFile)
            .put("files", fileArray)
        File(directory, "$token.json").writeText(spec.toString(), Charsets.UTF_8)
        return token
    }

    fun read(context: Context, token: String): PythonProjectLaunchSpec? {
        val file = File(context.applicationContext.filesDir, "$DIRECTORY/$token.json")
        // A missing, non-regular or oversized file yields null without being read.
        if (!file.isFile || file.length() > MAX_JSON_BYTES) return null
        // Any parse error, such as a missing key, becomes null.
        return runCatching {
            val root = JSONObject(file.readText(Charsets.UTF_8))
            val fileArray = root.getJSONArray("files")
            val files = buildMap {
                for (index in 0 until fileArray.length()) {
                    val item = fileArray.getJSONObject(index)
                    // If two items share a name, the later one wins.
                    put(item.getString("name"), item.getString("content"))
                }
            }
            PythonProjectLaunchSpec(
                projectName = root.getString("projectName"),
                entryFile = root.getString("entryFile"),
                files = files
            )
        }.getOrNull()
    }
}
