package com.lanrania.module_host

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app from its launcher, then runs the steps given as arguments, one at a time:
 * tap:TEXT, long:TEXT, type:TEXT (\n for a new line), back, pick:FILE, wait:SECONDS.
 * Prints the texts on screen after each step and writes target/screen.png at the end, on a
 * phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart {
    @Test
    fun open() {
        val driver = AppDriver().start()
        show(driver, "start")
        for (step in steps) {
            val value = step.substringAfter(':')
            when (step.substringBefore(':')) {
                "tap" -> driver.tap(value)
                "long" -> driver.longTap(value)
                "type" -> driver.type(value.replace("\\n", "\n"))
                "back" -> driver.back()
                "pick" -> driver.pick(File(value).absoluteFile)
                "wait" -> driver.waitFor(value.toInt()) { false }
                else -> error("unknown step $step")
            }
            show(driver, step)
        }
        if (driver.finished) return
        driver.screenshot(File("target/screen.png"))
        println("screenshot: target/screen.png")
    }

    private fun show(driver: AppDriver, step: String) {
        if (driver.finished) return println("== $step: the app has finished")
        println("== $step: ${driver.activity.javaClass.simpleName}")
        driver.texts().forEach { println(it) }
        driver.toast()?.let { println("toast: $it") }
        driver.external?.let { println("outside the app: ${it.action}") }
    }

    /** Set by main(); a system property, as the test runs in Robolectric's own class loader. */
    private val steps = System.getProperty("appstart.steps").orEmpty().split('\n').filter { it.isNotEmpty() }
}

fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    System.setProperty("appstart.steps", args.joinToString("\n"))
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
