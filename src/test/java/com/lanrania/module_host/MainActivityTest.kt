/*
 * Checks that launching opens MainActivity with its four tabs last on screen, that each tab shows
 * its own page, and that back must be pressed twice to leave.
 */
package com.lanrania.module_host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensTabsThatSwitchAndBackTwiceExits() {
        val driver = AppDriver().start()
        assertTrue(driver.activity is MainActivity)
        val texts = driver.texts()
        assertEquals(listOf("项目", "练习", "扩展", "更多"), texts.takeLast(4))
        assertTrue("the 项目 page shows first", "新建项目" in texts)

        assertTrue("10 个阶段 · 50 道" in driver.tap("练习").texts())
        assertTrue("搜索扩展" in driver.tap("扩展").texts())
        assertTrue("示例用户一" in driver.tap("更多").texts())
        assertTrue("all six reviews are listed", driver.shows("示例用户六"))

        // The first back only warns with a toast and keeps the activity; the second back finishes
        // it.
        driver.back()
        assertEquals("再按一次退出应用", driver.toast())
        assertFalse(driver.finished)
        assertTrue(driver.back().finished)
    }
}
