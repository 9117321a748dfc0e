/*
 * Creates a project named Hello World whose main.py prints a greeting, then switches the workspace
 * to the editor route.
 */
package com.lanrania.module_custom.ui.project

import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.navigation.PythonRoute

internal suspend fun ProjectFlowFragment.createHelloWorldProject() {
    val helloWorldCreated = model.initializeProjectAsync(
        "Hello World",
        linkedMapOf("main.py" to "print(\"你好，Python！\")\n")
    )
    if (helloWorldCreated) {
        workspace.replaceEditorState(PythonRoute.EDITOR)
    } else {
        // On failure there is no route change, only this toast.
        ToastUtils.showShort("项目创建失败，请检查可用空间")
    }
}
