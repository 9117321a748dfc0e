/*
 * Records in private shared preferences which runtime version was marked ready, and reports
 * storage figures for the app's files directory and installed package file.
 */
package com.lanrania.module_custom.runtime

import android.content.Context
import java.io.File

internal object PythonRuntimeStatusStore {
    const val RUNTIME_VERSION = "314.0.4"
    private const val PREFS = "pyc_runtime_status"
    private const val KEY_READY_VERSION = "ready_version"

    /**
     * True only when the stored value equals RUNTIME_VERSION, so changing that constant makes
     * isReady false until markReady runs again.
     */
    fun isReady(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_READY_VERSION, null) == RUNTIME_VERSION

    fun markReady(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_READY_VERSION, RUNTIME_VERSION)
            .apply()
    }

    fun availableBytes(context: Context): Long =
        context.applicationContext.filesDir.usableSpace

    /**
     * Size of the installed package file at sourceDir; any failure while reading it yields 0.
     */
    fun packagedRuntimeBytes(context: Context): Long =
        runCatching { File(context.applicationInfo.sourceDir).length() }.getOrDefault(0L)
}
