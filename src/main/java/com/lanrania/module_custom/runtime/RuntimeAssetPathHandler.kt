/*
 * Maps a request path to a file in the runtime asset folder and wraps it in a WebResourceResponse.
 * handle first normalizes the path, then picks a MIME type from the extension, then opens the
 * asset. A failure in either of the first two steps gives 403, and a failed open gives 404. Every
 * response, including error responses, carries SECURITY_HEADERS.
 */
package com.lanrania.module_custom.runtime

import android.content.Context
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.ByteArrayInputStream

/**
 * Serves only packaged runtime assets from the pyc_runtime asset directory
 * to a WebViewAssetLoader. Paths outside that directory or with unknown file
 * types are rejected.
 */
internal class RuntimeAssetPathHandler(context: Context) : WebViewAssetLoader.PathHandler {
    private val assets = context.applicationContext.assets

    override fun handle(path: String): WebResourceResponse {
        val normalized = normalize(path) ?: return forbidden()
        val mimeType = mimeType(normalized) ?: return forbidden()
        // A failure to open, such as a missing file, is caught and becomes a 404 instead of an
        // exception thrown into the WebView.
        val input = runCatching { assets.open("$ASSET_DIRECTORY/$normalized") }.getOrNull()
            ?: return notFound()
        // Charset is UTF-8 only for text types and JSON, so binary types such as wasm get none;
        // the opened stream becomes the body.
        return WebResourceResponse(
            mimeType,
            if (mimeType.startsWith("text/") || mimeType == "application/json") "UTF-8" else null,
            200,
            "OK",
            SECURITY_HEADERS,
            input,
        )
    }

    /**
     * Returns null for blank, overlong, NUL- or backslash-containing paths, and when any segment
     * is empty, "." or "..", longer than MAX_SEGMENT_CHARS, or holds characters other than
     * letters, digits and ._-+. For example, /lib/a.js gives lib/a.js, while lib//a.js and lib/
     * both contain an empty segment and are rejected.
     */
    private fun normalize(path: String): String? {
        if (path.isBlank() || path.length > MAX_PATH_CHARS || path.contains('\u0000') || path.contains('\\')) {
            return null
        }
        // Only one leading slash is removed, so //x leaves an empty first segment and is rejected.
        val parts = path.removePrefix("/").split('/')
        if (parts.any { part ->
                part.isEmpty() ||
                    part == "." ||
                    part == ".." ||
                    part.length > MAX_SEGMENT_CHARS ||
                    part.any { !it.isLetterOrDigit() && it !in "._-+" }
            }
        ) {
            return null
        }
        return parts.joinToString("/")
    }

    /**
     * The extension is the text after the last dot, lowercased, so a.JS maps to text/javascript; a
     * name with no dot gets an empty extension and null.
     */
    private fun mimeType(path: String): String? = when (path.substringAfterLast('.', "").lowercase()) {
        "css" -> "text/css"
        "data", "so", "whl" -> "application/octet-stream"
        "js", "mjs" -> "text/javascript"
        "json", "map" -> "application/json"
        "py", "txt" -> "text/plain"
        "wasm" -> "application/wasm"
        "zip" -> "application/zip"
        "html" -> "text/html"
        else -> null
    }

    private fun forbidden(): WebResourceResponse = errorResponse(403, "Forbidden")
    private fun notFound(): WebResourceResponse = errorResponse(404, "Not Found")

    /**
     * Error bodies are empty streams.
     */
    private fun errorResponse(status: Int, reason: String): WebResourceResponse =
        WebResourceResponse("text/plain", "UTF-8", status, reason, SECURITY_HEADERS, ByteArrayInputStream(ByteArray(0)))

    private companion object {
        const val ASSET_DIRECTORY = "pyc_runtime"
        const val MAX_PATH_CHARS = 768
        const val MAX_SEGMENT_CHARS = 192
        val SECURITY_HEADERS = mapOf(
            "Cache-Control" to "no-store",
            "Cross-Origin-Opener-Policy" to "same-origin",
            "Cross-Origin-Embedder-Policy" to "require-corp",
            "Cross-Origin-Resource-Policy" to "same-origin",
            "X-Content-Type-Options" to "nosniff",
            "Content-Security-Policy" to "default-src 'none'; script-src 'self' 'unsafe-eval' 'wasm-unsafe-eval' blob:; worker-src 'self' blob:; connect-src 'self' https: blob: data:; style-src 'self' 'unsafe-inline'; img-src 'none'; font-src 'none'; object-src 'none'; base-uri 'none'; frame-src 'none'; form-action 'none'",
        )
    }
}
