/*
 * Checks the code editor of a newly created project: auto-indent and bracket pairs while typing,
 * comment toggling with undo and redo, and the file drawer's add, rename, switch, set-main and
 * delete actions. It also covers find and replace-all, and running an empty file and then stopping
 * an endless loop.
 */
package com.lanrania.module_host

import android.widget.EditText
import androidx.core.view.allViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorJobTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started app and its own
     * project, ready once the editor shows main.py as its main file.
     */
    private val driver = AppDriver().start().tap("新建项目").tap("创建项目").waitFor { "主文件：main.py" in texts() }

    /**
     * Returns only the topmost window's EditTexts, in view order: the editor comes first, and the
     * find bar adds its two fields after it.
     */
    private fun fields() = driver.windows().last().allViews.filterIsInstance<EditText>().toList()

    private fun editor() = fields().first()

    /** Types one character at the cursor, as a keyboard does. */
    private fun key(text: String) = editor().let { it.text.insert(it.selectionStart, text) }.also { driver.settle() }

    @Test
    fun typingIndentsPairsCommentsAndUndoes() {
        driver.type("if True:")
        // After "if True:", a typed newline gains four spaces of indent and "(" gains its closing
        // ")", which gives "if True:\n    ()".
        key("\n")
        key("(")
        assertEquals("if True:\n    ()", editor().text.toString())
        driver.tap("注释")
        assertEquals("if True:\n    # ()", editor().text.toString())
        driver.tap("撤销")
        assertEquals("if True:\n    ()", editor().text.toString())
        driver.tap("重做")
        assertEquals("if True:\n    # ()", editor().text.toString())
    }

    @Test
    fun drawerAddsRenamesSwitchesSetsMainAndDeletesFiles() {
        driver.tap("文件").tap("新建文件").type("utils.py").tap("确定")
        driver.longTap("utils.py").tap("重命名").type("tools.py").tap("确定")
        assertTrue("tools.py" in driver.texts())
        driver.tap("tools.py")
        assertEquals("tools.py", driver.texts().first())
        driver.tap("文件")
        driver.longTap("tools.py · 正在编辑").tap("设为主文件")
        assertTrue("tools.py · 主文件 · 正在编辑" in driver.texts())
        driver.longTap("main.py").tap("删除")
        assertTrue("main.py" !in driver.texts() && "tools.py · 主文件 · 正在编辑" in driver.texts())
        // Deleting the only remaining file must fail and show the toast.
        driver.longTap("tools.py · 主文件 · 正在编辑").tap("删除")
        assertEquals("操作失败：名称无效、重复，或只剩一个文件", driver.toast())
    }

    @Test
    fun findSelectsTheNextMatchAndReplaceChangesEvery() {
        // 'a' stands at offsets 0, 10 and 14, so two taps from a cursor at 0 must end on the last
        // one, 14..15, and replace-all reports 3.
        driver.type("a = 1\nb = a + a\n")
        val code = editor().apply { setSelection(0) }
        driver.tap("查找")
        val (query, replacement) = fields().takeLast(2)
        query.setText("a")
        driver.tap("查找下一个").tap("查找下一个")
        assertEquals(14 to 15, code.selectionStart to code.selectionEnd)
        replacement.setText("value")
        driver.tap("全部替换")
        assertEquals("已替换 3 处", driver.toast())
        assertEquals("value = 1\nb = value + value\n", code.text.toString())
    }

    @Test
    fun anEmptyFileRunsAndALoopingRunStops() {
        // An empty file must still run and show the no-output text; the loop is then stopped while
        // it runs and must keep the code.
        driver.type("").tap("运行").waitFor { "运行结果" in texts() }
        assertTrue("（没有输出）" in driver.texts())
        driver.tap("返回编辑").type("while True:\n    pass\n").tap("运行").waitFor { "运行中…" in texts() }
        driver.tap("停止").waitFor { "运行出错" in texts() }
        assertTrue("程序已停止，代码和已有输出已保留。" in driver.texts())
    }
}
