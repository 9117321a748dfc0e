package com.lanrania.module_custom.runtime

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PythonRunControllerTest {
    private val runner = PythonRunController(RuntimeEnvironment.getApplication())

    private fun waitFor(done: (PythonRunState) -> Boolean): PythonRunState {
        val end = System.currentTimeMillis() + 20_000
        while (!done(runner.state.value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return runner.state.value
    }

    private fun run(code: String, vararg preset: String) = runner.run(
        PythonRunRequest(listOf(PythonSourceFile("main.py", code)), "main.py", preset.toList())
    )

    @Test
    fun runsTheProgramAndAnswersItsInput() {
        run("name = input('名字：')\nprint('你好', name, sum(range(5)))")
        waitFor { it is PythonRunState.WaitingForInput }
        assertTrue(runner.submitInput("小明"))
        val done = waitFor { it is PythonRunState.Completed } as PythonRunState.Completed
        assertEquals("名字：小明\n你好 小明 10\n", done.result.output.stdout)
        assertEquals(0, done.result.exitCode)
    }

    @Test
    fun reportsTheErrorLineAndTakesPresetInput() {
        run("a = input()\nb = input()\nprint(int(a) + int(b))\nprint(1 / 0)\n", "2", "3")
        val failed = waitFor { it is PythonRunState.Failed } as PythonRunState.Failed
        assertEquals(PythonRunFailureKind.PYTHON_EXCEPTION, failed.failure.kind)
        assertEquals("2\n3\n5\n", failed.failure.output.stdout)
        assertEquals("main.py" to 4, failed.failure.runFileReference to failed.failure.line)
        assertTrue(failed.failure.technicalDetail, failed.failure.technicalDetail.endsWith("ZeroDivisionError: division by zero\n"))
    }

    @Test
    fun stopEndsARunningProgram() {
        run("while True:\n    pass\n")
        waitFor { it is PythonRunState.Running }
        runner.stop()
        val failed = waitFor { it is PythonRunState.Failed } as PythonRunState.Failed
        assertEquals(PythonRunFailureKind.STOPPED, failed.failure.kind)
    }

    @Test
    fun aStopDuringPreparationOutlastsTheLateStartMessage() {
        runner.initialize()
        waitFor { it is PythonRunState.Ready }
        run("while True:\n    pass\n")
        runner.stop()
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(runner.state.value.toString(), runner.state.value is PythonRunState.Stopping)
    }
}
