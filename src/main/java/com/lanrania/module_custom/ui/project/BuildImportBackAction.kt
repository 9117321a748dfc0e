/*
 * Exposes the activity's backOrFinish call as a () -> Unit callback object.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class BuildImportBackAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.backOrFinish()
    }
}
