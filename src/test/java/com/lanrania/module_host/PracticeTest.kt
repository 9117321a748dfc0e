/*
 * Checks the 练习 tab against PracticeCatalog's own data: keyword search, the stage chooser, and
 * opening a lesson as a practice project with its guide file. It also checks progress after a
 * completed run and the pay check on the catalog's last lesson.
 */
package com.lanrania.module_host

import android.widget.EditText
import android.widget.TextView
import androidx.core.view.allViews
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ui.PracticeCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PracticeTest {
    private val driver = AppDriver().start().tap("练习")

    private fun search(keyword: String) = driver.tap("搜索练习").type(keyword).tap("搜索")

    @Test
    fun searchListsMatchingLessonsAndRefusesEmptyOrUnknownWords() {
        val matches = PracticeCatalog.find("列表")
        // At least two matches are required, so the results page is checked against a real list.
        assertTrue(matches.size >= 2)
        search("列表")
        assertTrue((listOf("搜索“列表”") + matches.map { it.title }).all(driver::shows))
        driver.back()
        search(" ")
        // The search field is the last EditText across all windows; a blank keyword leaves the
        // field open with an error instead of searching.
        val field = driver.windows().flatMap { it.allViews.filterIsInstance<EditText>() }.last()
        assertEquals("请输入要查找的知识点", field.error)
        driver.type("没有这个词").tap("搜索")
        assertEquals("暂无匹配练习，换个关键词试试", driver.toast())
    }

    @Test
    fun stageChooserOpensALessonTutorialAndItsPracticeCopy() {
        val stage = PracticeCatalog.stages[1]
        val lessons = PracticeCatalog.lessonsForStage(stage.id)
        // The chooser's label reads 全部 0/N while nothing is done, and stages[1] is listed as 阶段
        // 02.
        driver.tap("全部 0/${PracticeCatalog.lessons.size}").tap("阶段 02 · ${stage.title}")
        assertTrue(lessons.map { it.title }.all(driver::shows))
        driver.tap(lessons[0].title).tap("开始练习").waitFor { "主文件：main.py" in texts() }
        assertEquals("已创建练习；学习指南可在文件列表中随时查看", driver.toast())
        assertTrue(driver.texts().any { lessons[0].code.trim() in it })
        assertTrue("学习指南.md" in driver.tap("文件").texts())
    }

    @Test
    fun aCompletedRunOfTheRecommendedLessonAdvancesTheProgress() {
        val second = PracticeCatalog.lessons[1]
        // The first 开始练习 opens the recommended lesson and the second starts it; after one run and
        // two backs, the recommended lesson must be the catalog's second.
        driver.tap("开始练习").tap("开始练习").waitFor { "主文件：main.py" in texts() }
        driver.tap("运行").waitFor { "运行结果" in texts() }.back().back()
        assertTrue(driver.shows("1 / ${PracticeCatalog.lessons.size} 已完成"))
        assertEquals(second.title, driver.activity.findViewById<TextView>(R.id.recommendedTitle).text.toString())
    }

    @Test
    fun aPaidLessonStaysBehindThePayCheck() {
        val paid = PracticeCatalog.lessons.last()
        search(paid.title).tap(paid.title).tap("开始练习")
        assertEquals("该功能需要开通付费版后使用", driver.toast())
        assertTrue(driver.activity is MainActivity)
    }
}
