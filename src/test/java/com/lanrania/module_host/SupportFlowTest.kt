/*
 * Checks the requests extension's detail page and the settings screens. Covered are copying to the
 * clipboard, the refusal to install custom packages, the pay check on running a paid extension,
 * and the storage action that leaves the app.
 */
package com.lanrania.module_host

import android.content.ClipboardManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportFlowTest {
    private val driver = AppDriver().start()

    /**
     * Reads the text of the current clip's first item; the !! fails the test when nothing was
     * copied.
     */
    private fun clipboard() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun requestsDetailCopiesAndTriesItsExampleAndRefusesCustomPackages() {
        driver.tap("扩展").tap("requests")
        assertTrue("网络请求 requests" in driver.texts())
        driver.tap("复制示例")
        assertTrue(clipboard().startsWith("import requests\n"))
        driver.tap("从文件安装其他依赖")
        assertEquals("暂不支持从文件安装其他依赖；请使用“扩展”页中标记为“可使用”的组件", driver.toast())
        driver.tap("在编辑器中试用").waitFor { "运行" in texts() }
        assertTrue(driver.texts().any { it.startsWith("import requests") })
        driver.tap("运行")
        assertEquals("requests is a paid extension", "该功能需要开通付费版后使用", driver.toast())
    }

    @Test
    fun settingsActionsOpenTheirScreens() {
        driver.tap("设置")
        // No project has been opened yet in this test, and the runtime line must read as not yet
        // prepared.
        assertTrue(driver.texts().any { it.startsWith("Python 运行环境 314.0.4：尚未准备") })
        driver.tap("复制运行环境信息")
        assertTrue(clipboard().startsWith("Python 运行环境 314.0.4"))
        assertTrue(driver.tap("运行环境空间").texts().any { it.startsWith("可用空间：") })
        driver.back().tap("打开存储设置")
        // This action starts a screen outside the app, so it is checked through the action of
        // driver.external.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, driver.external?.action)
        assertTrue("没有可恢复的内容" in driver.tap("项目恢复").waitFor { "没有可恢复的内容" in texts() }.texts())
        assertTrue("代码和项目只保存在本机，运行也在本机完成，不会上传。" in driver.back().tap("隐私说明").texts())
    }
}
