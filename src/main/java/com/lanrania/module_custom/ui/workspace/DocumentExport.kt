/*
 * Copies a pending text export to the chosen Uri, discards it and reports the outcome.
 */
package com.lanrania.module_custom.ui.workspace

import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PythonWorkspaceActivity.finishDocumentExport(token: String, uri: Uri) {
    val exported = withContext(Dispatchers.IO) {
        val copied = PendingTextExportStore.copyTo(this@finishDocumentExport.applicationContext, token, uri)
        // Deleted whether or not the copy succeeded.
        PendingTextExportStore.delete(this@finishDocumentExport.applicationContext, token)
        copied
    }
    // Cleared only if no newer export has replaced the token meanwhile.
    if (pendingExportToken == token) pendingExportToken = null
    ToastUtils.showShort(if (exported) "文件已导出" else "导出失败，请重试")
}
