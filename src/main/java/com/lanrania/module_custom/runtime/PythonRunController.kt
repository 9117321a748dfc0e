/*
 * Drives a Python runtime that lives in a hidden WebView page, and reports its lifecycle to the UI
 * as a state flow plus a one-shot event flow. Callers use initialize, run, submitInput and stop,
 * which check their inputs on the calling thread and then hop to the main thread. There, commands
 * are encoded and posted to the page, and the page's replies arrive through a web message listener
 * into handleRawMessage. A request waits as pendingRun until the runtime reports ready, then
 * becomes activeRun and is guarded by a timer in one shared watchdog slot, while initialization
 * has its own timer. Completion, runtime errors, stops, timeouts, load errors and renderer loss
 * all clear the run fields and publish Completed or Failed; the timer expiries, protocol failures,
 * load errors and renderer loss also discard the WebView so the next initialize builds a fresh
 * page.
 */
package com.lanrania.module_custom.runtime

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.AndroidViewModel
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import java.io.ByteArrayInputStream
import java.util.UUID

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lives as long as its owning ViewModel store; onCleared is the only place that sets closed, after
 * which every onMain block is skipped.
 */
class PythonRunController(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Main-looper handler used by onMain to hop threads and by every watchdog timer; cancelling a
     * timer removes its Runnable from this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Always holds the latest phase, so run and submitInput read it to decide whether a task is
     * busy or waiting for input.
     */
    private val _state = MutableStateFlow<PythonRunState>(PythonRunState.Idle)
    val state: StateFlow<PythonRunState> = _state.asStateFlow()

    /**
     * With no replay, events sent while nobody collects are not kept, and once 64 events are
     * buffered for slow collectors tryEmit drops the new one, so state is the record to rely on.
     */
    private val _events = MutableSharedFlow<PythonRunEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<PythonRunEvent> = _events.asSharedFlow()

    /**
     * Null until ensureWebView runs and again after any teardown, which is how ensureWebView knows
     * to build a new page.
     */
    private var webView: WebView? = null
    /**
     * Set when the page posts BridgeReady; sendCommand treats posting without it as a protocol
     * failure.
     */
    private var bridgeReady = false
    /**
     * True from the start of initialization until RuntimeReady or an initialization failure; it
     * blocks duplicate initialize calls and is the gate that lets INIT errors through.
     */
    private var initRequested = false
    /**
     * Cleared by stops, timeouts, unusable-runtime errors and teardown; run dispatches directly
     * only while this is set.
     */
    private var runtimeReady = false
    private var commandSequence = 0L
    /**
     * One slot shared by the preparation, run and stop-fallback timers, so arming any of them
     * cancels whichever was armed before.
     */
    private var watchdog: Runnable? = null
    /**
     * Initialization timer, kept apart from watchdog so arming a run timer never cancels it.
     */
    private var initWatchdog: Runnable? = null
    private var closed = false
    /**
     * Request accepted by run but not yet sent; dispatchPendingRun moves it to activeRun once
     * runtimeReady is true.
     */
    private var pendingRun: PendingRun? = null
    /**
     * Run whose Run command has been posted; every incoming run message is matched against its
     * runId and ignored on mismatch.
     */
    private var activeRun: ActiveRun? = null
    /**
     * Id of the runtime's outstanding input request; submitInput answers it and then clears it, so
     * a later submit for the same prompt returns false.
     */
    private var pendingInputRequestId: String? = null
    /**
     * Reported with RuntimeReady; stop uses it to pick soft or hard, and it is copied into every
     * state published afterwards.
     */
    private var capabilities = PythonRuntimeCapabilities.UNKNOWN

    /**
     * Safe to call repeatedly. A ready runtime with work in flight only tries to dispatch a queued
     * run; a ready idle runtime republishes Ready; an initialization already under way is left
     * alone; otherwise the page is created and the init timer armed.
     */
    fun initialize() = onMain {
        if (closed) return@onMain
        if (runtimeReady && (activeRun != null || pendingRun != null || isExecuting(_state.value))) {
            dispatchPendingRun()
            return@onMain
        }
        if (runtimeReady) {
            _state.value = PythonRunState.Ready(capabilities)
            return@onMain
        }
        if (initRequested) return@onMain
        // Checked before initRequested is set, so an unsupported device fails at once and a later
        // initialize repeats the check instead of being blocked.
        if (!supportsRequiredWebMessageFeatures()) {
            failInitialization(
                "系统浏览组件版本较旧，暂时无法启动 Python。请在应用商店更新系统浏览器或系统网页组件后重试。"
            )
            return@onMain
        }
        initRequested = true
        _state.value = PythonRunState.Initializing("正在准备 Python 运行环境", 0)
        ensureWebView()
        scheduleInitializationWatchdog()
        // Initialize is sent from here when the bridge of an existing page is already up, or from
        // the BridgeReady handler when the page is still loading; sendInitialize re-checks both
        // flags.
        if (bridgeReady) sendInitialize()
    }

    /**
     * Discards the current page and restarts; capabilities are reset here because destroyWebView
     * leaves them untouched, so stop does not rely on the old runtime's report.
     */
    fun retryInitialization() = onMain {
        if (closed) return@onMain
        destroyWebView()
        bridgeReady = false
        runtimeReady = false
        initRequested = false
        capabilities = PythonRuntimeCapabilities.UNKNOWN
        initialize()
    }

    /**
     * Validation and the busy check happen on the calling thread and the runId is returned at
     * once, while dispatch or initialization happens later on the main thread. A rejection changes
     * no state.
     */
    fun run(request: PythonRunRequest): PythonRunSubmission {
        if (closed) return PythonRunSubmission.Rejected("运行页已关闭")
        val valid = PythonRunRequestValidator.validate(request).getOrElse {
            return PythonRunSubmission.Rejected(it.message ?: "运行参数不合法")
        }
        // Refused while a run is queued or active, or while the state shows running, waiting for
        // input or stopping; Idle, Ready, Completed and Failed all allow a new run.
        if (pendingRun != null || activeRun != null || isExecuting(_state.value)) {
            return PythonRunSubmission.Rejected("已有 Python 任务正在运行")
        }

        val runId = "run-${UUID.randomUUID()}"
        pendingRun = PendingRun(runId = runId, request = valid)
        onMain {
            // If the runtime is not ready, initialize eventually yields RuntimeReady, whose
            // handler dispatches this queued run.
            if (runtimeReady) dispatchPendingRun() else initialize()
        }
        return PythonRunSubmission.Accepted(runId)
    }

    /**
     * True means the answer was queued for the main thread, not that the runtime has received it.
     */
    fun submitInput(value: String, eof: Boolean = false): Boolean {
        val waiting = _state.value as? PythonRunState.WaitingForInput ?: return false
        // The limit counts UTF-8 bytes, not characters: 30,000 CJK characters take 90,000 bytes
        // and exceed 65,536, while 60,000 ASCII characters pass. An EOF answer skips the check.
        if (!eof && value.toByteArray(Charsets.UTF_8).size > MAX_SINGLE_INPUT_BYTES) return false
        val requestId = pendingInputRequestId ?: return false
        onMain {
            // Checked again on the main thread because the run may have ended between the caller's
            // check and this block.
            val active = activeRun ?: return@onMain
            sendCommand(
                RuntimeCommand.InputResponse(
                    id = nextCommandId("input"),
                    runId = active.runId,
                    requestId = requestId,
                    value = value,
                    eof = eof
                )
            )
            pendingInputRequestId = null
            // Returns to Running with the prompt's run id, file and start time, so the UI leaves
            // the input prompt as soon as the answer is sent.
            _state.value = PythonRunState.Running(
                waiting.runId,
                waiting.runFile,
                waiting.startedAtEpochMs,
                waiting.output,
                waiting.capabilities
            )
        }
        return true
    }

    /**
     * Requests a soft stop when the runtime supports soft interrupts,
     * otherwise a hard stop.
     */
    fun stop() = stopInternal(preferHard = !capabilities.supportsSoftInterrupt)

    /**
     * Always asks the runtime for a forced stop, whatever the capabilities say.
     */
    fun hardStop() = stopInternal(preferHard = true)

    /**
     * A request still in pendingRun never reached the runtime, so it is dropped and reported as
     * STOPPED at once, with runtimeUsable mirroring runtimeReady. An active run moves to Stopping
     * and gets a Stop command, and it ends through RunStopped or the fallback timer.
     */
    private fun stopInternal(preferHard: Boolean) = onMain {
        val active = activeRun
        if (active == null) {
            val pending = pendingRun ?: return@onMain
            pendingRun = null
            pendingInputRequestId = null
            emitFailure(
                PythonRunFailure(
                    runId = pending.runId,
                    runFile = pending.request.entryFile,
                    kind = PythonRunFailureKind.STOPPED,
                    friendlyMessage = "程序在启动前已停止，代码已保留。",
                    recoverable = true,
                    runtimeUsable = runtimeReady
                )
            )
            return@onMain
        }

        // The run or preparation timer is cancelled first; scheduleStopFallback then reuses the
        // shared slot for its 1,000 ms timer.
        cancelWatchdog()
        // Once a stop is requested the runtime is no longer considered ready.
        runtimeReady = false
        _state.value = PythonRunState.Stopping(
            runId = active.runId,
            runFile = active.request.entryFile,
            force = preferHard,
            output = active.output.snapshot(),
            capabilities = capabilities
        )
        sendCommand(RuntimeCommand.Stop(nextCommandId("stop"), active.runId, preferHard))
        // Fallback in case the runtime does not confirm the stop in time.
        scheduleStopFallback(active.runId)
    }

    /**
     * Builds the page once per teardown cycle. Assets under RUNTIME_PATH_PREFIX on RUNTIME_DOMAIN
     * come from the app through RuntimeAssetPathHandler, file and storage access are off, and the
     * listener is added before loadUrl so the page's first BridgeReady is received.
     */
    private fun ensureWebView() {
        if (webView != null) return
        val assetLoader = WebViewAssetLoader.Builder()
            .setDomain(RUNTIME_DOMAIN)
            .addPathHandler(RUNTIME_PATH_PREFIX, RuntimeAssetPathHandler(getApplication<Application>()))
            .build()
        val view = WebView(getApplication<Application>()).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.javaScriptCanOpenWindowsAutomatically = false
            settings.setSupportMultipleWindows(false)
            settings.domStorageEnabled = false
            settings.databaseEnabled = false
            settings.setGeolocationEnabled(false)
            settings.mediaPlaybackRequiresUserGesture = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            @Suppress("DEPRECATION")
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Network images are blocked but other loads stay allowed; shouldInterceptRequest lets
            // only https requests through to default handling.
            settings.blockNetworkImage = true
            settings.blockNetworkLoads = false
            setNetworkAvailable(true)
            webViewClient = RuntimeWebViewClient(assetLoader)
        }
        // Registered only for the runtime origin. The callback also drops subframe messages and
        // any source that does not match exactly, then defers handling to the main thread.
        WebViewCompat.addWebMessageListener(
            view,
            "PycRuntimeHost",
            setOf("https://$RUNTIME_DOMAIN")
        ) { _, message, source, isMainFrame, _ ->
            if (!isMainFrame || source.toString() != "https://$RUNTIME_DOMAIN") return@addWebMessageListener
            val raw = message.data ?: return@addWebMessageListener
            onMain { handleRawMessage(raw) }
        }
        webView = view
        // This URL must match the one accepted in onPageStarted, or the load is stopped.
        view.loadUrl("https://$RUNTIME_DOMAIN/assets/pyc_runtime/index.html")
    }

    /**
     * The runtime requires both the WebMessage listener and posting of web
     * messages; without them initialization is refused up front.
     */
    private fun supportsRequiredWebMessageFeatures(): Boolean =
        WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER) &&
            WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)

    /**
     * Advertises a message limit of 4 × 65,536 = 262,144 bytes, the same figure handleRawMessage
     * uses when no run is active.
     */
    private fun sendInitialize() {
        if (!bridgeReady || !initRequested) return
        sendCommand(RuntimeCommand.Initialize(nextCommandId("init"), MAX_SINGLE_INPUT_BYTES * 4))
    }

    /**
     * Does nothing without a queued request or before readiness. The start time set here is
     * provisional and is reset on RunStarted; until then the state shows Initializing at 90,
     * guarded by the 90,000 ms preparation timer.
     */
    private fun dispatchPendingRun() {
        val pending = pendingRun ?: return
        if (!runtimeReady) return
        pendingRun = null
        val active = ActiveRun(
            runId = pending.runId,
            request = pending.request,
            startedAtEpochMs = System.currentTimeMillis(),
            output = RuntimeOutputAccumulator(pending.request.limits.maxOutputBytes)
        )
        activeRun = active
        pendingInputRequestId = null
        _state.value = PythonRunState.Initializing("准备项目与扩展", progress = 90)
        sendCommand(RuntimeCommand.Run(nextCommandId("command"), active.runId, active.request))
        schedulePreparationWatchdog(active)
    }

    private fun handleRawMessage(raw: String) {
        // An active run uses its own validated message limit, otherwise the default one. A message
        // that fails to decode goes to failProtocol, which ends any run and discards the page.
        val maxMessageBytes = activeRun?.request?.limits?.maxMessageBytes ?: PythonRunLimits.DEFAULT_MAX_MESSAGE_BYTES
        val message = RuntimeProtocol.decode(raw, maxMessageBytes).getOrElse {
            failProtocol(it.message ?: "运行消息解析失败")
            return
        }
        when (message) {
            RuntimeMessage.BridgeReady -> {
                bridgeReady = true
                if (initRequested) sendInitialize()
            }
            is RuntimeMessage.InitProgress -> _state.value = PythonRunState.Initializing(
                message.phase,
                message.progress
            )
            is RuntimeMessage.RuntimeReady -> {
                // Clearing initRequested sends later initialize calls down the runtimeReady
                // branches; the init timer is cancelled and any queued request goes straight to
                // dispatchPendingRun.
                cancelInitializationWatchdog()
                initRequested = false
                runtimeReady = true
                capabilities = message.capabilities
                _state.value = PythonRunState.Ready(capabilities)
                _events.tryEmit(PythonRunEvent.RuntimeReady(capabilities))
                dispatchPendingRun()
            }
            is RuntimeMessage.RunStarted -> {
                // The start time is reset so elapsed time excludes preparation, and
                // scheduleRunWatchdog replaces the preparation timer in the shared slot. A stop
                // sent during preparation keeps its Stopping state and fallback timer.
                val active = activeRun?.takeIf { it.runId == message.runId } ?: return
                active.startedAtEpochMs = System.currentTimeMillis()
                if (_state.value is PythonRunState.Stopping) return
                _state.value = active.runningState(capabilities)
                scheduleRunWatchdog(active)
            }
            is RuntimeMessage.Output -> handleOutput(message)
            is RuntimeMessage.InputRequest -> handleInputRequest(message)
            is RuntimeMessage.RunCompleted -> completeRun(message)
            is RuntimeMessage.RunStopped -> stopCompleted(message)
            is RuntimeMessage.Error -> handleRuntimeError(message)
        }
    }

    /**
     * The accumulator decides how much text fits within maxOutputBytes; only accepted text becomes
     * an event, but the state is refreshed even when nothing was accepted.
     */
    private fun handleOutput(message: RuntimeMessage.Output) {
        val active = activeRun?.takeIf { it.runId == message.runId } ?: return
        val append = active.output.append(message.stream, message.text)
        if (append.acceptedText.isNotEmpty()) {
            _events.tryEmit(PythonRunEvent.Output(message.runId, message.stream, append.acceptedText))
        }
        // Stopping or WaitingForInput for this same run keeps its phase and only takes the new
        // output; any other state, including one for a different run, becomes Running for the
        // active run.
        _state.value = when (val current = _state.value) {
            is PythonRunState.Stopping -> if (current.runId == message.runId) {
                current.copy(output = append.snapshot)
            } else {
                active.runningState(capabilities, append.snapshot)
            }
            is PythonRunState.WaitingForInput -> if (current.runId == message.runId) {
                current.copy(output = append.snapshot)
            } else {
                active.runningState(capabilities, append.snapshot)
            }
            else -> active.runningState(capabilities, append.snapshot)
        }
    }

    private fun handleInputRequest(message: RuntimeMessage.InputRequest) {
        val active = activeRun?.takeIf { it.runId == message.runId } ?: return
        // While stopping, input prompts are ignored so the Stopping state is not replaced.
        if (_state.value is PythonRunState.Stopping) return
        pendingInputRequestId = message.requestId
        _state.value = PythonRunState.WaitingForInput(
            runId = active.runId,
            runFile = active.request.entryFile,
            requestId = message.requestId,
            prompt = message.prompt,
            startedAtEpochMs = active.startedAtEpochMs,
            output = active.output.snapshot(),
            capabilities = capabilities
        )
        _events.tryEmit(PythonRunEvent.InputRequested(active.runId, message.requestId, message.prompt))
    }

    /**
     * A normal finish keeps runtimeReady set, so the next run is sent without reinitializing; the
     * runtime's truncated flag is applied to the output before the snapshot.
     */
    private fun completeRun(message: RuntimeMessage.RunCompleted) {
        val active = activeRun?.takeIf { it.runId == message.runId } ?: return
        cancelWatchdog()
        pendingInputRequestId = null
        if (message.truncated) active.output.markTruncated()
        val result = PythonRunResult(
            runId = active.runId,
            runFile = active.request.entryFile,
            output = active.output.snapshot(),
            exitCode = message.exitCode,
            durationMs = message.durationMs
        )
        activeRun = null
        _state.value = PythonRunState.Completed(result, capabilities)
        _events.tryEmit(PythonRunEvent.Completed(result))
    }

    /**
     * Ends the run as a recoverable STOPPED failure. The page and bridge are kept, so the next
     * initialize finds bridgeReady true and sends Initialize at once.
     */
    private fun stopCompleted(message: RuntimeMessage.RunStopped) {
        val active = activeRun?.takeIf { it.runId == message.runId } ?: return
        cancelWatchdog()
        activeRun = null
        pendingInputRequestId = null
        // The runtime has to be reinitialized before the next run.
        runtimeReady = false
        emitFailure(
            PythonRunFailure(
                runId = active.runId,
                runFile = active.request.entryFile,
                kind = PythonRunFailureKind.STOPPED,
                friendlyMessage = "程序已停止，代码和已有输出已保留。",
                output = active.output.snapshot(),
                recoverable = true,
                runtimeUsable = false
            )
        )
    }

    /**
     * Only INIT and RUN operations are handled. An INIT error counts only while initialization is
     * requested and reports any queued run; a RUN error needs a run id matching activeRun. Kind
     * follows precedence: TIME_LIMIT gives TIMEOUT, STOPPED gives STOPPED, PYTHON_EXCEPTION or a
     * non-blank traceback gives PYTHON_EXCEPTION, and anything else is PROTOCOL, so OUTPUT_LIMIT
     * with an empty traceback is PROTOCOL.
     */
    private fun handleRuntimeError(message: RuntimeMessage.Error) {
        val isInit = message.operation == "INIT"
        if (isInit) {
            if (!initRequested) return
        } else if (message.operation != "RUN") {
            return
        }
        val active = if (isInit) {
            null
        } else {
            val runId = message.runId ?: return
            activeRun?.takeIf { it.runId == runId } ?: return
        }
        val pending = if (isInit) pendingRun else null
        if (isInit) cancelInitializationWatchdog() else cancelWatchdog()
        // runtimeReady survives when the runtime says it can continue, so the next run skips
        // reinitialization.
        if (!message.runtimeUsable) runtimeReady = false
        val kind = when {
            isInit -> PythonRunFailureKind.INITIALIZATION
            message.code == "TIME_LIMIT" -> PythonRunFailureKind.TIMEOUT
            message.code == "STOPPED" -> PythonRunFailureKind.STOPPED
            message.code == "PYTHON_EXCEPTION" || message.traceback.isNotBlank() -> PythonRunFailureKind.PYTHON_EXCEPTION
            else -> PythonRunFailureKind.PROTOCOL
        }
        val failure = PythonRunFailure(
            runId = message.runId ?: active?.runId ?: pending?.runId,
            runFile = active?.request?.entryFile ?: pending?.request?.entryFile,
            kind = kind,
            friendlyMessage = localizedMessage(message.code, message.message),
            technicalDetail = message.traceback,
            runFileReference = message.file,
            line = message.line,
            output = active?.output?.snapshot() ?: PythonRunOutput(),
            recoverable = message.recoverable,
            runtimeUsable = message.runtimeUsable
        )
        activeRun = null
        pendingInputRequestId = null
        // An INIT failure also drops the queued request, since it was just reported in this
        // failure.
        if (isInit) {
            initRequested = false
            pendingRun = null
        }
        emitFailure(failure)
    }

    /**
     * Known runtime codes map to fixed user text; an unknown code uses the runtime's own message,
     * or a generic text when that is blank.
     */
    private fun localizedMessage(code: String, fallback: String): String = when (code) {
        "RUNTIME_NOT_READY" -> "Python 运行环境正在恢复，请稍后重试。"
        "TIME_LIMIT" -> "运行超时，程序已强制停止。"
        "OUTPUT_LIMIT" -> "程序输出过多，已停止本次运行。"
        "INPUT_TIMEOUT" -> "等待输入超时，程序已停止。"
        "RUNTIME_RESTARTING" -> "Python 运行环境正在恢复，请稍后重试。"
        "INPUT_UNAVAILABLE" -> "当前设备暂不支持运行时输入，请改用“运行前填写”。"
        else -> fallback.ifBlank { "Python 运行失败" }
    }

    /**
     * Resets the initialization flags and reports any queued request as an INITIALIZATION failure.
     * It does not discard the page itself; callers that need a fresh page call destroyWebView
     * afterwards.
     */
    private fun failInitialization(message: String) {
        cancelInitializationWatchdog()
        initRequested = false
        runtimeReady = false
        val pending = pendingRun
        pendingRun = null
        emitFailure(
            PythonRunFailure(
                runId = pending?.runId,
                runFile = pending?.request?.entryFile,
                kind = PythonRunFailureKind.INITIALIZATION,
                friendlyMessage = message,
                recoverable = true,
                runtimeUsable = false
            )
        )
    }

    /**
     * Used for undecodable messages and for sends that are impossible or throw. It clears every
     * run field and destroys the page, so the next initialize loads a new one and waits for a
     * fresh BridgeReady.
     */
    private fun failProtocol(message: String) {
        val active = activeRun
        cancelWatchdog()
        activeRun = null
        pendingRun = null
        pendingInputRequestId = null
        runtimeReady = false
        emitFailure(
            PythonRunFailure(
                runId = active?.runId,
                runFile = active?.request?.entryFile,
                kind = PythonRunFailureKind.PROTOCOL,
                friendlyMessage = "Python 运行环境连接异常，请重试。若仍失败，请重新打开编辑器。",
                output = active?.output?.snapshot() ?: PythonRunOutput(),
                recoverable = true,
                runtimeUsable = false
            )
        )
        destroyWebView()
    }

    /**
     * Resets every flag and timer as a teardown does, but disposes the crashed view that was
     * passed in; webView is cleared only if it is still that same instance, so a newer page is
     * kept.
     */
    private fun rendererGone(crashedView: WebView) {
        val active = activeRun
        val pending = pendingRun
        cancelWatchdog()
        cancelInitializationWatchdog()
        activeRun = null
        pendingRun = null
        pendingInputRequestId = null
        runtimeReady = false
        bridgeReady = false
        initRequested = false
        if (webView === crashedView) webView = null
        runCatching {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.removeWebMessageListener(crashedView, "PycRuntimeHost")
            }
        }
        // The renderer is already gone, so cleanup is best-effort only.
        runCatching { crashedView.removeAllViews() }
        runCatching { crashedView.destroy() }
        emitFailure(
            PythonRunFailure(
                runId = active?.runId ?: pending?.runId,
                runFile = active?.request?.entryFile ?: pending?.request?.entryFile,
                kind = PythonRunFailureKind.RENDERER,
                friendlyMessage = "Python 运行环境意外退出，请重试。",
                output = active?.output?.snapshot() ?: PythonRunOutput(),
                recoverable = true,
                runtimeUsable = false
            )
        )
    }

    /**
     * Each failure both replaces the state and emits an event, and the state carries the
     * capabilities known at that moment.
     */
    private fun emitFailure(failure: PythonRunFailure) {
        _state.value = PythonRunState.Failed(failure, capabilities)
        _events.tryEmit(PythonRunEvent.Failed(failure))
    }

    /**
     * Needs a live view and bridgeReady. Otherwise, or if posting throws, it goes through
     * failProtocol, which ends the run and discards the page. Commands are posted with the runtime
     * origin as target.
     */
    private fun sendCommand(command: RuntimeCommand) {
        val view = webView
        if (view == null || !bridgeReady) {
            failProtocol("运行页面尚未连接")
            return
        }
        runCatching {
            WebViewCompat.postWebMessage(
                view,
                WebMessageCompat(RuntimeProtocol.encode(command)),
                Uri.parse("https://$RUNTIME_DOMAIN")
            )
        }.onFailure { failProtocol(it.message ?: "无法发送运行命令") }
    }

    /**
     * Armed on RunStarted for timeoutMs plus a 3,000 ms grace: a 10,000 ms limit fires 13,000 ms
     * later. On expiry it reports TIMEOUT with the output so far and destroys the page instead of
     * waiting on the runtime.
     */
    private fun scheduleRunWatchdog(active: ActiveRun) {
        cancelWatchdog()
        watchdog = Runnable {
            // A stale timer left over from an earlier run does nothing.
            if (activeRun?.runId != active.runId) return@Runnable
            val output = active.output.snapshot()
            activeRun = null
            pendingInputRequestId = null
            runtimeReady = false
            emitFailure(
                PythonRunFailure(
                    runId = active.runId,
                    runFile = active.request.entryFile,
                    kind = PythonRunFailureKind.TIMEOUT,
                    friendlyMessage = "运行超时，程序已强制停止。",
                    output = output,
                    recoverable = true,
                    runtimeUsable = false
                )
            )
            destroyWebView()
        }
        mainHandler.postDelayed(watchdog!!, active.request.limits.timeoutMs + WATCHDOG_GRACE_MS)
    }

    /**
     * Covers the gap between posting Run and RunStarted for up to 90,000 ms; on expiry the run
     * fails as TIMEOUT and the page is discarded.
     */
    private fun schedulePreparationWatchdog(active: ActiveRun) {
        cancelWatchdog()
        watchdog = Runnable {
            if (activeRun?.runId != active.runId) return@Runnable
            activeRun = null
            pendingInputRequestId = null
            runtimeReady = false
            emitFailure(
                PythonRunFailure(
                    runId = active.runId,
                    runFile = active.request.entryFile,
                    kind = PythonRunFailureKind.TIMEOUT,
                    friendlyMessage = "内置组件准备超时，请重试或释放设备内存。",
                    output = active.output.snapshot(),
                    recoverable = true,
                    runtimeUsable = false
                )
            )
            destroyWebView()
        }
        mainHandler.postDelayed(watchdog!!, PREPARATION_TIMEOUT_MS)
    }

    /**
     * Armed when initialize starts loading. If RuntimeReady has not arrived within 120,000 ms, the
     * queued request fails and the page is destroyed so a retry starts from scratch.
     */
    private fun scheduleInitializationWatchdog() {
        cancelInitializationWatchdog()
        initWatchdog = Runnable {
            // Re-checks the flags because readiness or a failure may already have ended
            // initialization.
            if (!initRequested || runtimeReady) return@Runnable
            failInitialization(
                "Python 运行环境准备超时，请重试；仍无法启动时，请在应用商店更新系统浏览器或系统网页组件。"
            )
            destroyWebView()
        }
        mainHandler.postDelayed(initWatchdog!!, INITIALIZATION_TIMEOUT_MS)
    }

    private fun cancelInitializationWatchdog() {
        initWatchdog?.let(mainHandler::removeCallbacks)
        initWatchdog = null
    }

    /**
     * Gives the runtime 1,000 ms to answer Stop with RunStopped. Otherwise the run is reported as
     * STOPPED and the page destroyed, which also clears runtimeReady.
     */
    private fun scheduleStopFallback(runId: String) {
        cancelWatchdog()
        watchdog = Runnable {
            val active = activeRun ?: return@Runnable
            if (active.runId != runId) return@Runnable
            activeRun = null
            pendingInputRequestId = null
            emitFailure(
                PythonRunFailure(
                    runId = active.runId,
                    runFile = active.request.entryFile,
                    kind = PythonRunFailureKind.STOPPED,
                    friendlyMessage = "程序已强制停止，代码和已有输出已保留。",
                    output = active.output.snapshot(),
                    recoverable = true,
                    runtimeUsable = false
                )
            )
            destroyWebView()
        }
        mainHandler.postDelayed(watchdog!!, STOP_RESPONSE_TIMEOUT_MS)
    }

    private fun cancelWatchdog() {
        watchdog?.let(mainHandler::removeCallbacks)
        watchdog = null
    }

    /**
     * Cancels only the initialization timer; the run timer in watchdog is left to callers. Each
     * cleanup call is wrapped separately so one throwing does not skip the rest, and the three
     * flags are reset so initialize starts over.
     */
    private fun destroyWebView() {
        cancelInitializationWatchdog()
        val view = webView ?: return
        webView = null
        runCatching {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.removeWebMessageListener(view, "PycRuntimeHost")
            }
        }
        runCatching { view.stopLoading() }
        runCatching { view.removeAllViews() }
        runCatching { view.destroy() }
        bridgeReady = false
        runtimeReady = false
        initRequested = false
    }

    /**
     * Ids stay unique within a controller and keep counting across retries, for example init-1,
     * command-2, input-3.
     */
    private fun nextCommandId(prefix: String): String {
        commandSequence += 1
        return "$prefix-$commandSequence"
    }

    /**
     * Runs inline when already on the main thread, so changes made for main-thread callers are
     * visible on return. Otherwise it posts, and the posted block re-checks closed because
     * onCleared may have run first.
     */
    private fun onMain(block: () -> Unit) {
        if (closed) return
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { if (!closed) block() }
    }

    /**
     * closed is set first so queued onMain blocks become no-ops; the view is detached from the
     * field and then destroyed on the main thread.
     */
    override fun onCleared() {
        closed = true
        cancelWatchdog()
        cancelInitializationWatchdog()
        val view = webView
        webView = null
        if (view != null) {
            val destroy = Runnable {
                runCatching {
                    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                        WebViewCompat.removeWebMessageListener(view, "PycRuntimeHost")
                    }
                }
                runCatching { view.stopLoading() }
                runCatching { view.removeAllViews() }
                runCatching { view.destroy() }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                destroy.run()
            } else {
                mainHandler.post(destroy)
            }
        }
        super.onCleared()
    }

    /**
     * Empty 403 marked no-store, returned for every non-https request.
     */
    private fun blockedResponse(): WebResourceResponse =
        WebResourceResponse(
            "text/plain",
            "UTF-8",
            403,
            "Forbidden",
            mapOf("Cache-Control" to "no-store"),
            ByteArrayInputStream(ByteArray(0))
        )

    /**
     * Keeps the page confined: runtime assets come from the asset loader, navigation and foreign
     * page loads are cut off, main-frame load errors end initialization, and renderer loss goes to
     * rendererGone.
     */
    private inner class RuntimeWebViewClient(
        private val assetLoader: WebViewAssetLoader
    ) : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url
            // Only https requests to the runtime domain under the prefix reach the asset loader;
            // if it returns null, the request falls through to the https branch below.
            if (uri.scheme == "https" && uri.host == RUNTIME_DOMAIN && uri.encodedPath.orEmpty().startsWith(RUNTIME_PATH_PREFIX)) {
                assetLoader.shouldInterceptRequest(uri)?.let { return it }
            }
            // Runtime assets are served locally; any non-HTTPS request is blocked.
            return if (uri.scheme == "https") super.shouldInterceptRequest(view, request) else blockedResponse()
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Any page start other than the runtime index, such as a redirect, is stopped.
            if (url != "https://$RUNTIME_DOMAIN/assets/pyc_runtime/index.html") view.stopLoading()
        }

        // Subresource errors are ignored; only a failed main page ends initialization and discards
        // the view.
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                failInitialization("无法读取应用内置的 Python 组件，请重新安装应用。")
                destroyWebView()
            }
        }

        // HTTP errors are treated the same way, and again only for the main frame.
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                failInitialization("无法读取应用内置的 Python 组件，请重新安装应用。")
                destroyWebView()
            }
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // rendererGone is deferred through onMain, so nothing happens if the controller was
            // already cleared.
            onMain { rendererGone(view) }
            // Returning true marks the renderer loss as handled so the app process is not killed.
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Block every navigation away from the runtime page.
            return true
        }

    }

    /**
     * A validated request and its id, held before dispatch.
     */
    private data class PendingRun(val runId: String, val request: ValidatedPythonRunRequest)

    /**
     * startedAtEpochMs is mutable because RunStarted resets it; output accumulates over the whole
     * run and is snapshotted for each state and failure.
     */
    private data class ActiveRun(
        val runId: String,
        val request: ValidatedPythonRunRequest,
        var startedAtEpochMs: Long,
        val output: RuntimeOutputAccumulator
    ) {
        /**
         * Callers that already hold a fresh snapshot pass it in to avoid taking another one.
         */
        fun runningState(
            capabilities: PythonRuntimeCapabilities,
            snapshot: PythonRunOutput = output.snapshot()
        ): PythonRunState.Running = PythonRunState.Running(
            runId = runId,
            runFile = request.entryFile,
            startedAtEpochMs = startedAtEpochMs,
            output = snapshot,
            capabilities = capabilities
        )
    }

    private companion object {
        /**
         * WebViewAssetLoader's default domain; used in the load URL, the listener's allowed origin
         * and the message target.
         */
        const val RUNTIME_DOMAIN = "appassets.androidplatform.net"
        const val RUNTIME_PATH_PREFIX = "/assets/pyc_runtime/"
        /**
         * Per-answer input limit in UTF-8 bytes; four times this value is sent as the runtime's
         * message limit.
         */
        const val MAX_SINGLE_INPUT_BYTES = 65_536
        const val WATCHDOG_GRACE_MS = 3_000L
        const val INITIALIZATION_TIMEOUT_MS = 120_000L
        const val PREPARATION_TIMEOUT_MS = 90_000L
        const val STOP_RESPONSE_TIMEOUT_MS = 1_000L

        /**
         * Phases that mean a run is under way; while the state is one of these, run refuses new
         * work and initialize dispatches instead of republishing Ready.
         */
        fun isExecuting(state: PythonRunState): Boolean = state is PythonRunState.Running ||
            state is PythonRunState.WaitingForInput ||
            state is PythonRunState.Stopping
    }
}
