/*
 * Creates a project with the given name and a single main.py holding the given code, then opens
 * the editor route.
 */
package com.lanrania.module_custom.ui.project

import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.navigation.PythonRoute

internal suspend fun ProjectFlowFragment.createNamedProject(name: String, initialCode: String) {
    val creation = model.initializeProjectAsync(
        name,
        linkedMapOf("main.py" to initialCode)
    )
    // Returning here on failure keeps the editor state from being replaced.
    if (!creation) {
        ToastUtils.showShort("项目创建失败，请检查可用空间")
        return
    }
    ToastUtils.showShort("已创建“$name”")
    workspace.replaceEditorState(PythonRoute.EDITOR)
}
