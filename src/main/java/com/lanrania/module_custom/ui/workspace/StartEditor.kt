/*
 * Saves the project files off the main thread under a token and opens the editor route in a new
 * workspace activity carrying only that token.
 */
package com.lanrania.module_custom.ui.workspace

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.navigation.PythonRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startEditorSession(
    context: Context,
    projectName: String,
    fileName: String,
    normalizedFiles: LinkedHashMap<String, String>
) {
    val token = withContext(Dispatchers.IO) {
        // An exception from create becomes null, so it ends in the same toast as a null result.
        runCatching {
            PythonProjectLaunchStore.create(
                context.applicationContext,
                projectName,
                fileName,
                normalizedFiles
            )
        }.getOrNull()
    }
    if (token == null) {
        ToastUtils.showShort("项目过大或暂时无法打开")
        return
    }
    // Skipped when the activity finished during the suspended IO work.
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return
    context.startActivity(
        Intent(context, PythonWorkspaceActivity::class.java).apply {
            putExtra("python_route", PythonRoute.EDITOR.routeName)
            putExtra("project_token", token)
            // Starting from a non-Activity context requires NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    )
}
