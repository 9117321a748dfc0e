/*
 * Wraps the activity's backOrFinish call as a plain () -> Unit callback object.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class BuildCreateBackAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.backOrFinish()
    }
}
