/*
 * Stores text for a later export and returns its lookup token.
 */
package com.lanrania.module_custom.ui.workspace

internal fun PythonWorkspaceActivity.prepareTextExportToken(text: String): String? {
    return PendingTextExportStore.create(applicationContext, text)
}
