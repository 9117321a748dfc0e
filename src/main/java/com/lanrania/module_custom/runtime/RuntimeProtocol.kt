/*
 * Converts between typed runtime commands and messages and the JSON envelope text exchanged with
 * the runtime page. encode builds an object holding channel, version, id, type and a payload
 * specific to the type, then turns it into a string. decode goes the other way. It checks the byte
 * size, then channel and version, then the id, and finally branches on type (and, for RESULT, on
 * operation and status) to build a RuntimeMessage. Every field is read through private helpers
 * that check its JSON kind, its length and, for ids, a character pattern; any failed check throws
 * inside runCatching, so callers get a failed Result.
 */
package com.lanrania.module_custom.runtime

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.charset.StandardCharsets

/** Versioned JSON protocol shared by native code and the runtime page. */
object RuntimeProtocol {
    /**
     * Every encoded envelope carries VERSION and CHANNEL, and decode rejects any message whose
     * values differ, so both sides must change them together.
     */
    const val VERSION = 1
    const val CHANNEL = "pyc-host-v1"
    const val RUNTIME_ORIGIN = "https://appassets.androidplatform.net"
    const val RUNTIME_ENTRY_URL = "$RUNTIME_ORIGIN/assets/pyc_runtime/index.html"
    const val JS_BRIDGE_NAME = "PycRuntimeHost"

    /**
     * These caps count UTF-16 chars through String.length, not bytes, and a value exactly at its
     * cap passes.
     */
    private const val MAX_ID_CHARS = 80
    private const val MAX_CODE_CHARS = 80
    private const val MAX_MESSAGE_CHARS = 4096
    private const val MAX_PROMPT_CHARS = 16_384
    private const val MAX_VERSION_CHARS = 80
    private const val MAX_PHASE_CHARS = 120
    /**
     * An id must be one or more ASCII letters, digits, '.', '_', ':' or '-'. matches tests the
     * whole string, so an empty id or one with spaces fails.
     */
    private val SAFE_ID = Regex("[A-Za-z0-9._:-]+")

    /**
     * The envelope id comes from command.id for every command type. Each branch below sets the
     * type name and fills the shared payload, which is attached once after the when.
     */
    fun encode(command: RuntimeCommand): String {
        val root = JsonObject().apply {
            addProperty("channel", CHANNEL)
            addProperty("version", VERSION)
            addProperty("id", command.id)
        }
        val payload = JsonObject()
        when (command) {
            is RuntimeCommand.Initialize -> {
                root.addProperty("type", "INIT")
                payload.addProperty("maxMessageBytes", command.maxMessageBytes)
            }
            is RuntimeCommand.Run -> {
                root.addProperty("type", "RUN")
                payload.addProperty("runId", command.runId)
                payload.addProperty("entryFile", command.request.entryFile)
                payload.addProperty(
                    "preferRealtimeInput",
                    command.request.preferRealtimeInput
                )
                // Files are written in list order as path/content objects; an empty list still
                // produces an empty array rather than leaving the field out.
                payload.add("files", JsonArray().apply {
                    command.request.files.forEach { file ->
                        add(JsonObject().apply {
                            addProperty("path", file.path)
                            addProperty("content", file.content)
                        })
                    }
                })
                // Preset input lines become JSON strings in their original order.
                payload.add("presetInput", JsonArray().apply {
                    command.request.presetInput.forEach(::add)
                })
                // The six limits are copied as they are; nothing here checks their ranges.
                payload.add("limits", JsonObject().apply {
                    val limits = command.request.limits
                    addProperty("timeoutMs", limits.timeoutMs)
                    addProperty("maxOutputBytes", limits.maxOutputBytes)
                    addProperty("maxMessageBytes", limits.maxMessageBytes)
                    addProperty("maxFiles", limits.maxFiles)
                    addProperty("maxFileBytes", limits.maxFileBytes)
                    addProperty("maxProjectBytes", limits.maxProjectBytes)
                })
            }
            is RuntimeCommand.InputResponse -> {
                root.addProperty("type", "INPUT_RESPONSE")
                payload.addProperty("runId", command.runId)
                payload.addProperty("requestId", command.requestId)
                payload.addProperty("value", command.value)
                payload.addProperty("eof", command.eof)
            }
            is RuntimeCommand.Stop -> {
                root.addProperty("type", "STOP")
                payload.addProperty("runId", command.runId)
                payload.addProperty("hard", command.hard)
            }
        }
        root.add("payload", payload)
        return root.toString()
    }

    /**
     * The size check measures the raw text in UTF-8 bytes, so 1000 three-byte CJK characters count
     * as 3000 against maxMessageBytes even though their String.length is 1000.
     */
    internal fun decode(raw: String, maxMessageBytes: Int): Result<RuntimeMessage> = runCatching {
        require(raw.toByteArray(StandardCharsets.UTF_8).size <= maxMessageBytes) {
            "运行消息超过大小限制"
        }
        // Malformed JSON makes the parser throw, and a non-object top level fails the check;
        // runCatching turns both into a failed Result.
        val root = JsonParser().parse(raw).asObject("消息必须是 JSON 对象")
        require(root.requiredString("channel", 32) == CHANNEL) { "运行消息通道不匹配" }
        require(root.requiredInt("version") == VERSION) { "运行消息协议版本不匹配" }
        // The envelope id is checked for format but not kept; a message is tied to its run through
        // runId and requestId inside the payload.
        root.requiredSafeId("id")
        val type = root.requiredString("type", 32)
        val payload = root.requiredObject("payload")
        // For ERROR, the traceback length cap reuses maxMessageBytes as a char limit. recoverable
        // defaults to true and runtimeUsable to false when the field is absent or null.
        when (type) {
            "RESULT" -> decodeResult(payload)
            "STDOUT" -> decodeOutput(payload, PythonOutputStream.STDOUT)
            "STDERR" -> decodeOutput(payload, PythonOutputStream.STDERR)
            "INPUT_REQUEST" -> RuntimeMessage.InputRequest(
                runId = payload.requiredSafeId("runId"),
                requestId = payload.requiredSafeId("requestId"),
                prompt = payload.requiredString("prompt", MAX_PROMPT_CHARS)
            )
            "ERROR" -> RuntimeMessage.Error(
                operation = payload.requiredString("operation", 32),
                runId = payload.optionalSafeId("runId"),
                code = payload.requiredString("code", MAX_CODE_CHARS),
                message = payload.requiredString("message", MAX_MESSAGE_CHARS),
                traceback = payload.optionalString("traceback", maxMessageBytes).orEmpty(),
                file = payload.optionalString("file", 512),
                line = payload.optionalPositiveInt("line"),
                recoverable = payload.optionalBoolean("recoverable") ?: true,
                runtimeUsable = payload.optionalBoolean("runtimeUsable") ?: false
            )
            else -> error("未知运行消息类型：$type")
        }
    }

    /**
     * Branches first on operation and then on status. The fallback branches read the field again
     * only to put its value in the error text.
     */
    private fun decodeResult(payload: JsonObject): RuntimeMessage = when (
        payload.requiredString("operation", 32)
    ) {
        "BRIDGE" -> {
            require(payload.requiredString("status", 32) == "READY") {
                "运行连接状态不正确"
            }
            RuntimeMessage.BridgeReady
        }
        "INIT" -> when (payload.requiredString("status", 32)) {
            "PROGRESS" -> RuntimeMessage.InitProgress(
                phase = payload.requiredString("phase", MAX_PHASE_CHARS),
                progress = payload.requiredInt("progress").also {
                    // Both ends are inclusive: 0 and 100 pass, while 101 or -1 fail.
                    require(it in 0..100) { "初始化进度不合法" }
                }
            )
            "OK" -> RuntimeMessage.RuntimeReady(PythonRuntimeCapabilities(
                runtimeVersion = payload.requiredString("runtimeVersion", MAX_VERSION_CHARS),
                pythonVersion = payload.requiredString("pythonVersion", MAX_VERSION_CHARS),
                supportsRealtimeInput = payload.requiredBoolean("supportsRealtimeInput"),
                supportsSoftInterrupt = payload.requiredBoolean("supportsSoftInterrupt")
            ))
            else -> error("未知初始化状态：${payload.requiredString("status", 32)}")
        }
        "RUN" -> when (payload.requiredString("status", 32)) {
            "STARTED" -> RuntimeMessage.RunStarted(payload.requiredSafeId("runId"))
            "COMPLETED" -> RuntimeMessage.RunCompleted(
                runId = payload.requiredSafeId("runId"),
                exitCode = payload.requiredInt("exitCode"),
                durationMs = payload.requiredLong("durationMs").also {
                    // A duration of zero is accepted; only negative values are rejected.
                    require(it >= 0L) { "运行耗时不合法" }
                },
                truncated = payload.optionalBoolean("truncated") ?: false
            )
            else -> error("未知运行状态：${payload.requiredString("status", 32)}")
        }
        "STOP" -> {
            require(payload.requiredString("status", 32) == "STOPPED") {
                "停止状态不合法"
            }
            // A STOPPED result with no hard flag, or a null one, is reported as a soft stop.
            RuntimeMessage.RunStopped(
                runId = payload.requiredSafeId("runId"),
                hard = payload.optionalBoolean("hard") ?: false
            )
        }
        else -> error("未知操作：${payload.requiredString("operation", 32)}")
    }

    /**
     * Output text has no length cap of its own, so the only bound on it is the overall byte check
     * in decode.
     */
    private fun decodeOutput(payload: JsonObject, stream: PythonOutputStream) =
        RuntimeMessage.Output(
            runId = payload.requiredSafeId("runId"),
            stream = stream,
            text = payload.requiredString("text", Int.MAX_VALUE)
        )

    private fun JsonElement.asObject(errorMessage: String): JsonObject {
        require(isJsonObject) { errorMessage }
        return asJsonObject
    }

    private fun JsonObject.requiredObject(name: String): JsonObject {
        val value = get(name) ?: error("缺少字段：$name")
        require(value.isJsonObject) { "$name 必须是对象" }
        return value.asJsonObject
    }

    /**
     * A missing field fails through error (IllegalStateException), and a wrong kind or too much
     * length fails through require (IllegalArgumentException). Numbers and booleans are never
     * turned into strings.
     */
    private fun JsonObject.requiredString(name: String, maxChars: Int): String {
        val value = get(name) ?: error("缺少字段：$name")
        require(value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            "$name 必须是字符串"
        }
        val text = value.asString
        require(text.length <= maxChars) { "$name 过长" }
        return text
    }

    /**
     * An absent field and an explicit JSON null both return null; a present value must pass the
     * same kind and length checks as requiredString.
     */
    private fun JsonObject.optionalString(name: String, maxChars: Int): String? {
        val value = get(name) ?: return null
        if (value.isJsonNull) return null
        require(value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            "$name 必须是字符串"
        }
        val text = value.asString
        require(text.length <= maxChars) { "$name 过长" }
        return text
    }

    /**
     * Length is checked first, against the 80-char id cap, and the pattern is checked after it.
     */
    private fun JsonObject.requiredSafeId(name: String): String =
        requiredString(name, MAX_ID_CHARS).also {
            require(SAFE_ID.matches(it)) { "$name 格式不合法" }
        }

    /**
     * Gives null when the field is absent or null; otherwise the value goes through the same
     * length and pattern checks as requiredSafeId.
     */
    private fun JsonObject.optionalSafeId(name: String): String? =
        optionalString(name, MAX_ID_CHARS)?.also {
            require(SAFE_ID.matches(it)) { "$name 格式不合法" }
        }

    /**
     * Only the JSON kind is checked here; no range is enforced, so callers such as the progress
     * and exit code readers apply their own bounds.
     */
    private fun JsonObject.requiredInt(name: String): Int {
        val value = get(name) ?: error("缺少字段：$name")
        require(value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
            "$name 必须是整数"
        }
        return value.asInt
    }

    /**
     * Gives null when the field is absent or null, and rejects 0 and negative values, so a line
     * number of 1 is the smallest accepted.
     */
    private fun JsonObject.optionalPositiveInt(name: String): Int? {
        val value = get(name) ?: return null
        if (value.isJsonNull) return null
        require(value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
            "$name 必须是整数"
        }
        return value.asInt.also { require(it > 0) { "$name 必须是正整数" } }
    }

    /**
     * Used for durationMs, so values beyond the Int range can be read.
     */
    private fun JsonObject.requiredLong(name: String): Long {
        val value = get(name) ?: error("缺少字段：$name")
        require(value.isJsonPrimitive && value.asJsonPrimitive.isNumber) {
            "$name 必须是整数"
        }
        return value.asLong
    }

    /**
     * Only JSON true and false pass; the string "true" or the number 1 is rejected.
     */
    private fun JsonObject.requiredBoolean(name: String): Boolean {
        val value = get(name) ?: error("缺少字段：$name")
        require(value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) {
            "$name 必须是布尔值"
        }
        return value.asBoolean
    }

    private fun JsonObject.optionalBoolean(name: String): Boolean? {
        val value = get(name) ?: return null
        if (value.isJsonNull) return null
        require(value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) {
            "$name 必须是布尔值"
        }
        return value.asBoolean
    }
}
