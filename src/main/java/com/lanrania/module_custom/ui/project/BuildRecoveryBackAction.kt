/*
 * Packages the activity's backOrFinish call as a no-argument () -> Unit callback.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class BuildRecoveryBackAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.backOrFinish()
    }
}
