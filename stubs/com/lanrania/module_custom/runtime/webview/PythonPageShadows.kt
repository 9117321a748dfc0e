/*
 * Stand-in for the runtime page (assets/pyc_runtime) where a WebView runs no JavaScript, as under
 * Robolectric: shadows of androidx.webkit's WebViewFeature and WebViewCompat, registered in
 * robolectric.properties, that answer RuntimeProtocol's pyc-host-v1 messages in the page's place
 * and run the user's files with the machine's python3. Each RUN writes the request's files to a
 * temporary folder; a small Python wrapper sends the program's output, input() prompts and its
 * uncaught error back as JSON lines, and input is answered from the preset lines, through
 * INPUT_REQUEST, or with end of input. STOP and the run's time and output limits end the process.
 */
package com.lanrania.module_custom.runtime.webview

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanrania.module_custom.runtime.RuntimeProtocol
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger

@Implements(value = WebViewFeature::class, isInAndroidSdk = false)
class ShadowWebViewFeature {
    /**
     * androidx.webkit answers isFeatureSupported from the installed WebView; here every feature
     * name, known or not, gives true.
     */
    companion object {
        /** The stand-in page offers every feature the controller asks for. */
        @JvmStatic
        @Implementation
        fun isFeatureSupported(feature: String): Boolean = true
    }
}

@Implements(value = WebViewCompat::class, isInAndroidSdk = false)
class ShadowWebViewCompat {
    companion object {
        private val pages = HashMap<WebView, PythonPage>()

        /** The page is ready as soon as its listener is added, as the real page is once loaded. */
        @JvmStatic
        @Implementation
        fun addWebMessageListener(
            webView: WebView,
            jsObjectName: String,
            allowedOriginRules: Set<String>,
            listener: WebViewCompat.WebMessageListener,
        ) {
            // jsObjectName and allowedOriginRules are ignored here. androidx.webkit uses them to
            // name the JavaScript object it injects and to limit which origins see it, and it
            // posts nothing to the listener on its own.
            pages.remove(webView)?.close()
            pages[webView] = PythonPage(webView, listener).also {
                it.send("RESULT", JsonObject().apply {
                    addProperty("operation", "BRIDGE")
                    addProperty("status", "READY")
                })
            }
        }

        @JvmStatic
        @Implementation
        fun removeWebMessageListener(webView: WebView, jsObjectName: String) {
            // Drops the WebView's whole page, whatever jsObjectName is given, whereas
            // androidx.webkit removes only the object of that name.
            pages.remove(webView)?.close()
        }

        @JvmStatic
        @Implementation
        fun postWebMessage(webView: WebView, message: WebMessageCompat, targetOrigin: Uri) {
            // targetOrigin is ignored, whereas androidx.webkit delivers only to a page of that
            // origin; the data is parsed here as a JSON object, so any other text throws.
            val data = message.data ?: return
            pages[webView]?.receive(JsonParser.parseString(data).asJsonObject)
        }
    }
}

private class PythonPage(
    private val view: WebView,
    private val listener: WebViewCompat.WebMessageListener,
) {
    private val main = Handler(Looper.getMainLooper())
    private val sequence = AtomicInteger()
    private val reply = object : JavaScriptReplyProxy() {
        // Both overloads drop the message, whereas a real JavaScriptReplyProxy posts it back to
        // the page's JavaScript object.
        override fun postMessage(message: String) = Unit
        override fun postMessage(arrayBuffer: ByteArray) = Unit
    }
    @Volatile private var run: PythonRun? = null

    fun send(type: String, payload: JsonObject) {
        val root = JsonObject().apply {
            addProperty("channel", RuntimeProtocol.CHANNEL)
            addProperty("version", RuntimeProtocol.VERSION)
            addProperty("id", "page-${sequence.incrementAndGet()}")
            addProperty("type", type)
            add("payload", payload)
        }
        main.post {
            // isMainFrame is always true and the source origin is always RUNTIME_ORIGIN, rather
            // than describing where a real page's message came from.
            listener.onPostMessage(
                view,
                WebMessageCompat(root.toString()),
                Uri.parse(RuntimeProtocol.RUNTIME_ORIGIN),
                true,
                reply,
            )
        }
    }

    fun receive(command: JsonObject) {
        val payload = command.getAsJsonObject("payload")
        when (command.get("type").asString) {
            "INIT" -> Thread { initialize() }.start()
            "RUN" -> run = PythonRun(this, payload).also { it.start() }
            "INPUT_RESPONSE" -> run?.takeIf { it.id == payload.get("runId").asString }
                ?.answer(payload.get("value").asString, payload.get("eof").asBoolean)
            "STOP" -> run?.takeIf { it.id == payload.get("runId").asString }
                ?.stop(payload.get("hard").asBoolean)
        }
    }

    fun close() {
        run?.stop(null)
    }

    private fun initialize() {
        send("RESULT", JsonObject().apply {
            addProperty("operation", "INIT")
            addProperty("status", "PROGRESS")
            addProperty("phase", "正在启动 python3")
            addProperty("progress", 50)
        })
        val version = runCatching {
            ProcessBuilder("python3", "-c", "import platform; print(platform.python_version())")
                .start().inputStream.bufferedReader().readText().trim()
        }.getOrNull()
        if (version.isNullOrEmpty()) {
            send("ERROR", JsonObject().apply {
                addProperty("operation", "INIT")
                addProperty("code", "RUNTIME_UNAVAILABLE")
                addProperty("message", "未找到 python3")
            })
            return
        }
        send("RESULT", JsonObject().apply {
            addProperty("operation", "INIT")
            addProperty("status", "OK")
            addProperty("runtimeVersion", "python3 $version")
            addProperty("pythonVersion", version)
            addProperty("supportsRealtimeInput", true)
            addProperty("supportsSoftInterrupt", false)
        })
    }
}

private class PythonRun(private val page: PythonPage, payload: JsonObject) {
    val id: String = payload.get("runId").asString
    private val entryFile = payload.get("entryFile").asString
    private val realtimeInput = payload.get("preferRealtimeInput").asBoolean
    private val presetInput = ArrayDeque(payload.getAsJsonArray("presetInput").map { it.asString })
    private val limits = payload.getAsJsonObject("limits")
    private val timeoutMs = limits.get("timeoutMs").asLong
    private val maxOutputBytes = limits.get("maxOutputBytes").asLong
    private val maxChunkChars = limits.get("maxMessageBytes").asInt / 8
    private val folder = Files.createTempDirectory("pyc-run").toFile()
    private lateinit var process: Process
    private var outputBytes = 0L
    private var inputRequests = 0
    /** Set once: whichever of completion, stop, timeout or output limit comes first reports. */
    @Volatile private var ended = false

    init {
        payload.getAsJsonArray("files").forEach {
            val file = File(folder, it.asJsonObject.get("path").asString)
            file.parentFile?.mkdirs()
            file.writeText(it.asJsonObject.get("content").asString)
        }
    }

    fun start() {
        val startedAt = System.currentTimeMillis()
        process = ProcessBuilder("python3", "-u", "-c", WRAPPER, entryFile)
            .directory(folder)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        page.send("RESULT", payload("operation" to "RUN", "status" to "STARTED"))
        Thread {
            Thread.sleep(timeoutMs)
            if (end()) page.send("ERROR", failure("TIME_LIMIT", "运行超时"))
        }.apply { isDaemon = true }.start()
        Thread {
            var exitCode = 0
            var error: JsonObject? = null
            // A stop or timeout ends the process under this reader, and the JVM may then close the
            // stream mid-read ("Stream closed"); the run has ended by then, so the rest is dropped.
            try {
                process.inputStream.bufferedReader().forEachLine { line ->
                    val frame = JsonParser.parseString(line).asJsonObject
                    when (frame.get("t").asString) {
                        "O" -> output("STDOUT", frame.get("s").asString)
                        "E" -> output("STDERR", frame.get("s").asString)
                        "I" -> requestInput(frame.get("p").asString)
                        "R" -> error = frame
                        "X" -> exitCode = frame.get("c").asInt
                    }
                }
            } catch (closed: IOException) {
                if (!ended) throw closed
            }
            process.waitFor()
            folder.deleteRecursively()
            if (!end()) return@Thread
            val raised = error
            if (raised == null) {
                page.send("RESULT", payload("operation" to "RUN", "status" to "COMPLETED").apply {
                    addProperty("exitCode", exitCode)
                    addProperty("durationMs", System.currentTimeMillis() - startedAt)
                })
            } else {
                page.send("ERROR", failure("PYTHON_EXCEPTION", raised.get("message").asString).apply {
                    addProperty("traceback", raised.get("traceback").asString)
                    raised.get("file")?.takeUnless { it.isJsonNull }?.let { add("file", it) }
                    raised.get("line")?.takeUnless { it.isJsonNull }?.let { add("line", it) }
                })
            }
        }.start()
    }

    @Synchronized
    fun answer(value: String, eof: Boolean) {
        if (ended) return
        runCatching {
            if (eof) {
                process.outputStream.close()
            } else {
                process.outputStream.write("$value\n".toByteArray())
                process.outputStream.flush()
            }
        }
    }

    /** hard is null when the page itself goes away: the process ends and nothing is reported. */
    fun stop(hard: Boolean?) {
        if (!end()) return
        if (hard != null) {
            page.send("RESULT", payload("operation" to "STOP", "status" to "STOPPED").apply {
                addProperty("hard", hard)
            })
        }
    }

    private fun output(type: String, text: String) {
        outputBytes += text.toByteArray().size
        if (outputBytes > maxOutputBytes) {
            if (end()) page.send("ERROR", failure("OUTPUT_LIMIT", "输出超过限制"))
            return
        }
        text.chunked(maxChunkChars).forEach {
            page.send(type, payload().apply { addProperty("text", it) })
        }
    }

    private fun requestInput(prompt: String) {
        when {
            presetInput.isNotEmpty() -> answer(presetInput.removeFirst(), false)
            realtimeInput -> page.send("INPUT_REQUEST", payload().apply {
                addProperty("requestId", "input-${++inputRequests}")
                addProperty("prompt", prompt)
            })
            else -> answer("", true)
        }
    }

    /** True for the first caller only; the process is ended in any case. */
    @Synchronized
    private fun end(): Boolean {
        val first = !ended
        ended = true
        process.destroyForcibly()
        return first
    }

    private fun failure(code: String, message: String) = payload(
        "operation" to "RUN",
        "code" to code,
        "message" to message,
    ).apply {
        addProperty("recoverable", true)
        addProperty("runtimeUsable", true)
    }

    private fun payload(vararg fields: Pair<String, String>) = JsonObject().apply {
        addProperty("runId", id)
        fields.forEach { (name, value) -> addProperty(name, value) }
    }

    private companion object {
        /** Runs argv[1] as __main__ and reports on the original stdout, one JSON object a line. */
        val WRAPPER = """
import builtins, json, os, runpy, sys, traceback
frames = os.fdopen(os.dup(1), "w", encoding="utf-8")
def frame(kind, **fields):
    fields["t"] = kind
    frames.write(json.dumps(fields) + "\n")
    frames.flush()
class Stream:
    def __init__(self, kind):
        self.kind = kind
    def write(self, text):
        if text:
            frame(self.kind, s=text)
        return len(text)
    def flush(self):
        pass
    def isatty(self):
        return False
sys.stdout, sys.stderr = Stream("O"), Stream("E")
def ask(prompt=""):
    prompt = str(prompt)
    sys.stdout.write(prompt)
    frame("I", p=prompt)
    line = sys.stdin.readline()
    if not line:
        raise EOFError("EOF when reading a line")
    sys.stdout.write(line if line.endswith("\n") else line + "\n")
    return line.rstrip("\n")
builtins.input = ask
root = os.getcwd()
entry = sys.argv[1]
sys.argv = [entry]
sys.path.insert(0, root)
code = 0
try:
    runpy.run_path(entry, run_name="__main__")
except SystemExit as exit:
    if isinstance(exit.code, int) or exit.code is None:
        code = exit.code or 0
    else:
        sys.stderr.write(str(exit.code) + "\n")
        code = 1
except BaseException as error:
    report = traceback.TracebackException.from_exception(error)
    stack = [f for f in report.stack if os.path.join(root, f.filename).startswith(root + os.sep)
             and os.path.isfile(os.path.join(root, f.filename))]
    for f in stack:
        f.filename = os.path.relpath(os.path.join(root, f.filename), root)
    place = stack[-1] if stack else None
    file, line = (place.filename, place.lineno) if place else (None, None)
    if isinstance(error, SyntaxError) and error.filename:
        file, line = os.path.relpath(os.path.abspath(error.filename), root), error.lineno
    message = "".join(traceback.format_exception_only(type(error), error)).strip().splitlines()[-1]
    text = "".join(["Traceback (most recent call last):\n"] + traceback.format_list(stack) if stack else [])
    frame("R", message=message, traceback=text + "".join(report.format_exception_only()), file=file, line=line)
    code = 1
frame("X", c=code)
""".trimIndent()
    }
}
