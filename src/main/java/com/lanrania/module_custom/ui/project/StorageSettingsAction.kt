/*
 * Wraps the activity's openStorageSettings call as a () -> Unit callback that can be passed
 * around.
 */
package com.lanrania.module_custom.ui.project

import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

internal class StorageSettingsAction(
    private val activity: PythonWorkspaceActivity
) : () -> Unit {
    override fun invoke() {
        activity.openStorageSettings()
    }
}
