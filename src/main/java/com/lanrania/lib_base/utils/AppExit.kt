/*
 * Press-back-twice-to-exit: the first press calls onFirstPress (the caller shows a toast); a
 * second press within EXIT_INTERVAL_MS finishes the activity.
 */
package com.lanrania.lib_base.utils

import android.app.Activity
import android.os.SystemClock

object AppExit {
    private const val EXIT_INTERVAL_MS = 2000L
    private var lastPressAt = 0L

    fun onBackPressed(activity: Activity, onFirstPress: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastPressAt != 0L && now - lastPressAt <= EXIT_INTERVAL_MS) {
            lastPressAt = 0L
            activity.finish()
        } else {
            lastPressAt = now
            onFirstPress()
        }
    }
}
