/*
 * Lets the activity's backOrFinish call be passed around as a () -> Unit callback.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class BuildRuntimeSpaceBackAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.backOrFinish()
    }
}
