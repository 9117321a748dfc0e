/*
 * Writes the project snapshot as an archive to the chosen Uri on the IO dispatcher and shows a
 * toast for success or failure.
 */
package com.lanrania.module_custom.ui.workspace

import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.project.ProjectSnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PythonWorkspaceActivity.finishProjectArchive(uri: Uri, snapshot: ProjectSnapshot) {
    val exported = withContext(Dispatchers.IO) { writeProjectArchive(uri, snapshot) }
    ToastUtils.showShort(if (exported) "项目压缩包已导出" else "项目导出失败，请重试")
}
