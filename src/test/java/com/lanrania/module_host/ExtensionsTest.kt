/*
 * Checks the 扩展 tab's catalog: the count text for each filter, keyword search (including one with
 * no hits), clearing the filter, and the detail and help views opened from its rows.
 */
package com.lanrania.module_host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExtensionsTest {
    private val driver = AppDriver().start().tap("扩展")

    @Test
    fun filtersAndSearchNarrowTheCatalog() {
        // The counts asserted here are 5 in all, 4 built-in, 1 needing the network (requests), and
        // 1 match for "excel" (openpyxl).
        assertTrue("5 项" in driver.texts())
        assertTrue("4 项" in driver.tap("内置").texts())
        assertTrue(driver.tap("联网").texts().containsAll(listOf("1 项", "requests")))
        driver.tap("全部").tap("搜索扩展").type("excel").tap("搜索")
        assertTrue(driver.texts().containsAll(listOf("1 项", "openpyxl")))
        driver.tap("搜索扩展").type("没有的功能").tap("搜索")
        assertEquals("没有找到匹配的功能", driver.toast())
        assertTrue("0 项" in driver.texts())
        assertTrue("5 项" in driver.tap("搜索扩展").tap("清除筛选").texts())
    }

    @Test
    fun packageRowsAndTheHelpButtonExplainThemselves() {
        assertTrue(driver.tap("jieba").texts().any { "jieba 0.42.1" in it })
        driver.back()
        assertTrue(driver.tap("PyYAML").texts().any { "PyYAML 6.0.3" in it })
        driver.back()
        assertTrue("扩展功能怎么用？" in driver.tap("导入自定义扩展").texts())
    }
}
