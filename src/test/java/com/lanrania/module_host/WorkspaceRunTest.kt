/*
 * Checks running code in a project: opening it makes PythonRuntimeStatusStore report ready, and a
 * run's output can be copied and shared while export hits the pay check. It also checks that
 * input() is answered during the run and that the error then names its file and line.
 */
package com.lanrania.module_host

import android.content.ClipboardManager
import android.content.Intent
import com.lanrania.module_custom.runtime.PythonRuntimeStatusStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkspaceRunTest {
    private val driver = AppDriver().start()

    private fun newProject() = driver.tap("新建项目").tap("创建项目").waitFor { "主文件：main.py" in texts() }

    @Test
    fun openingAProjectPreparesTheRuntimeAndRunsItsCode() {
        // Goes back home and reopens the project by its default name, so the ready check below
        // follows an open.
        newProject().back().waitFor { shows("我的第一个程序") }.tap("我的第一个程序").waitFor { "主文件：main.py" in texts() }
        assertTrue(PythonRuntimeStatusStore.isReady(RuntimeEnvironment.getApplication()))
        driver.tap("运行").waitFor { "运行结果" in texts() }
        assertTrue(driver.texts().toString(), "Hello, 我的第一个程序\n" in driver.texts())
        assertEquals("export is a paid feature", "该功能需要开通付费版后使用", driver.tap("导出").toast())
        assertNull("no file picker opens", driver.external)
        driver.tap("复制")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals("Hello, 我的第一个程序\n", clipboard.primaryClip!!.getItemAt(0).text)
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent, and that intent
        // carries the output as EXTRA_TEXT.
        val shared = driver.tap("分享").external!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Hello, 我的第一个程序\n", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun inputIsAskedWhileRunningAndTheErrorShowsItsLine() {
        newProject().type("name = input('名字：')\nprint('你好', name * 2)\nprint(1 / 0)\n")
        driver.tap("运行").tap("运行时再输入").waitFor { "发送" in texts() }
        assertTrue("名字：" in driver.texts())
        driver.type("小明").tap("发送").waitFor { "运行出错" in texts() }
        val texts = driver.texts()
        assertTrue(texts.toString(), "main.py 第 3 行" in texts && "名字：小明\n你好 小明小明\n" in texts)
    }
}
