/*
 * Turns the activity's backOrFinish call into a () -> Unit callback that can be passed around.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class BuildAllProjectsBackAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.backOrFinish()
    }
}
