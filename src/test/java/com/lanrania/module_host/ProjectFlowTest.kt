/*
 * Checks the 项目 page end to end: name checks on creation, the Hello World sample, the all-projects
 * list, and search, where a blank keyword lists everything. It also covers importing a single .py
 * file and a zip that keeps its folders, and moving a project to recently deleted, then restoring
 * it and an earlier version.
 */
package com.lanrania.module_host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProjectFlowTest {
    /**
     * Holds the files picked for import; JUnit deletes the folder after each test.
     */
    @get:Rule val folder = TemporaryFolder()
    private val driver = AppDriver().start()

    /**
     * Backs out until MainActivity is on top, so it works from any depth.
     */
    private fun home() = driver.apply { while (activity !is MainActivity) back() }.settle()

    /**
     * Waits for an editor whose main file is main.py, then reports whether any text on screen
     * contains the given code.
     */
    private fun inEditor(code: String) = driver.waitFor { "主文件：main.py" in texts() }.texts().any { code in it }

    /** Creates the Hello World sample and a project named [name], then goes home once both are listed. */
    private fun helloWorldAnd(name: String): AppDriver {
        driver.tap("新建项目").tap("Hello World 示例")
        assertTrue(inEditor("print(\"你好，Python！\")"))
        home().tap("新建项目").type(name).tap("创建项目")
        assertTrue(inEditor("print(\"Hello, $name\")"))
        // Callers go on only once both projects are counted in the 查看全部 2 link.
        return home().waitFor { "查看全部 2" in texts() }
    }

    @Test
    fun createRefusesBadNamesThenOpensTheNamedProject() {
        // A blank name and a name with a slash get the same refusal; a valid name then opens a
        // project whose starter code greets it.
        driver.tap("新建项目").type(" ").tap("创建项目")
        assertEquals("项目名为空、过长或包含非法字符", driver.toast())
        driver.type("a/b").tap("创建项目")
        assertEquals("项目名为空、过长或包含非法字符", driver.toast())
        driver.type("计算器").tap("创建项目")
        assertTrue(inEditor("print(\"Hello, 计算器\")"))
    }

    @Test
    fun helloWorldAndAllProjectsListOpenEachProject() {
        // Each new project holds one file, so both rows end with " · 1 个文件".
        val rows = helloWorldAnd("第二个").tap("查看全部 2").waitFor { texts().count { "个文件" in it } >= 2 }.texts().filter { " · 1 个文件" in it }
        assertEquals(2, rows.size)
        driver.tap(rows.first { it.startsWith("第二个") })
        assertTrue(inEditor("print(\"Hello, 第二个\")"))
    }

    @Test
    fun homeSearchMatchesNamesListsAllOnABlankKeywordAndLeadsToDeletion() {
        helloWorldAnd("天气").tap("查找项目").type("天").tap("搜索")
        assertTrue(driver.texts().containsAll(listOf("搜索结果", "找到 1 个项目，点击即可继续编辑")))
        driver.back().tap("查找项目").type("无此项目").tap("搜索")
        assertEquals("没有找到匹配的项目，换个名称试试", driver.toast())
        // A blank keyword lists every project instead of searching.
        driver.tap("查找项目").type(" ").tap("搜索")
        assertTrue(driver.texts().containsAll(listOf("全部项目", "找到 2 个项目，点击即可继续编辑")))
        driver.tap("管理删除").tap("天气").waitFor { "移入最近删除？" in texts() }.tap("移入最近删除")
        assertEquals("已移入最近删除", driver.waitFor { toast() == "已移入最近删除" }.toast())
    }

    @Test
    fun importsAPythonFileAndAZippedProject() {
        val single = File(folder.root, "calc.py").apply { writeText("print(6 * 7)\n") }
        driver.tap("导入代码").pick(single).waitFor { "导入并打开" in texts() }
        assertTrue(driver.texts().any { "• calc.py" in it })
        driver.tap("导入并打开")
        assertTrue(driver.waitFor { "calc.py" in texts() }.texts().any { "print(6 * 7)" in it })

        // The zip keeps tools.py inside lib/, so main.py prints 42 (twice 21) only if the import
        // keeps that folder path.
        val zip = File(folder.root, "game.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            mapOf("main.py" to "from lib import tools\nprint(tools.twice(21))\n", "lib/tools.py" to "def twice(x):\n    return 2 * x\n")
                .forEach { (path, code) -> out.putNextEntry(ZipEntry(path)); out.write(code.toByteArray()); out.closeEntry() }
        }
        home().tap("导入代码").pick(zip).waitFor { "导入并打开" in texts() }
        assertTrue(driver.texts().any { "• main.py" in it && "• lib/tools.py" in it })
        driver.tap("导入并打开")
        assertTrue(inEditor("from lib import tools"))
        assertEquals("42\n", driver.tap("运行").waitFor { "运行结果" in texts() }.texts().first { it.startsWith("42") })
    }

    @Test
    fun aDeletedProjectAndAnEarlierVersionAreRestored() {
        driver.tap("新建项目").type("记账").tap("创建项目")
        assertTrue(inEditor("print(\"Hello, 记账\")"))
        driver.type("print(1)\n")
        home().waitFor { shows("记账") }.longTap("记账").waitFor { "移入最近删除" in texts() }.tap("移入最近删除")
        assertEquals("已移入最近删除", driver.waitFor { toast() == "已移入最近删除" }.toast())
        // waitFor first lets the list refresh, so this check sees the row gone.
        assertFalse("记账" in driver.waitFor { "记账" !in texts() }.texts())

        driver.tap("恢复中心").waitFor { "恢复已删除：记账" in texts() }.tap("恢复已删除：记账")
        assertEquals("已恢复“记账”", driver.waitFor { toast() == "已恢复“记账”" }.toast())
        // Restoring a recovery point makes a copy whose name is the quoted part of the toast:
        // "已恢复为“X”" yields X, which is then opened from home.
        val point = driver.waitFor { texts().any { it.startsWith("恢复点：记账") } }.texts().first { it.startsWith("恢复点：记账") }
        driver.tap(point)
        val restored = driver.waitFor { toast()?.startsWith("已恢复为") == true }.toast()!!
        val copy = restored.substringAfter("“").substringBefore("”")
        home().waitFor { shows(copy) }.tap(copy)
        assertTrue(inEditor("print(\"Hello, 记账\")"))
    }
}
