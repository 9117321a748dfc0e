package com.lanrania.lib_base.utils

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppExitTest {
    @Test
    fun secondPressWithinIntervalExits() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var toasts = 0
        AppExit.onBackPressed(activity) { toasts++ }
        assertEquals(1, toasts)
        assertFalse(activity.isFinishing)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        AppExit.onBackPressed(activity) { toasts++ }
        assertEquals("a press after the interval asks again", 2, toasts)
        AppExit.onBackPressed(activity) { toasts++ }
        assertTrue(activity.isFinishing)
    }
}
