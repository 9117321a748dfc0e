/*
 * Turns raw file bytes into text plus the encoding it found, or throws a ProjectFailureException.
 * Checks run in a fixed order: UTF-16/32 byte-order marks are rejected, then UTF-8 with a BOM is
 * tried, then strict UTF-8, and last GB18030 (or GBK), which must re-encode to the exact input
 * bytes. Every accepted text then passes validateText, which rejects text with too many control,
 * unassigned or private-use code points, or with any NUL.
 */
package com.lanrania.module_custom.project

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets

object ProjectTextDecoder {
    fun decode(bytes: ByteArray, path: String): DecodedProjectText {
        if (
            bytes.startsWith(utf32BeBom) ||
            bytes.startsWith(utf32LeBom) ||
            bytes.startsWith(utf16LeBom) ||
            bytes.startsWith(utf16BeBom)
        ) {
            throw failure(
                ProjectErrorCode.UNSUPPORTED_ENCODING,
                "暂不支持 UTF-16/UTF-32，请先转为 UTF-8 或 GB18030",
                path,
            )
        }
        if (bytes.startsWith(utf8Bom)) {
            // The BOM bytes are stripped before decoding, so the text does not begin with U+FEFF.
            val text = decodeStrict(bytes.copyOfRange(utf8Bom.size, bytes.size), StandardCharsets.UTF_8)
                ?: throw unreliable(path)
            validateText(text, path)
            return DecodedProjectText(text, ProjectTextEncoding.UTF8_BOM)
        }
        // Any valid UTF-8 input, including pure ASCII, is tagged UTF8 here and never reaches the
        // GB18030 path.
        decodeStrict(bytes, StandardCharsets.UTF_8)?.let {
            validateText(it, path)
            return DecodedProjectText(it, ProjectTextEncoding.UTF8)
        }
        // GBK is used only when the runtime has no GB18030 charset.
        val gb18030 = runCatching { Charset.forName("GB18030") }.getOrElse { Charset.forName("GBK") }
        val text = decodeStrict(bytes, gb18030) ?: throw unreliable(path)

        /* GB18030 is the sole non-UTF-8 project encoding; decoding must be lossless. */
        val roundTrip = runCatching { text.toByteArray(gb18030) }.getOrNull()
        // A failed re-encode is treated the same as a byte mismatch.
        if (roundTrip == null || !roundTrip.contentEquals(bytes)) throw unreliable(path)
        validateText(text, path)
        return DecodedProjectText(text, ProjectTextEncoding.GB18030)
    }

    /**
     * REPORT makes the decoder throw instead of inserting replacement characters, and that
     * exception is turned into null so callers can try the next charset.
     */
    private fun decodeStrict(bytes: ByteArray, charset: Charset): String? = try {
        val decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        decoder.decode(ByteBuffer.wrap(bytes)).toString()
    } catch (e: CharacterCodingException) {
        null
    }

    private fun validateText(text: String, path: String) {
        var index = 0
        var suspicious = 0
        var total = 0
        while (index < text.length) {
            // The loop walks code points, not chars, so a surrogate pair counts once toward total.
            val codePoint = text.codePointAt(index)
            total++
            val isWhitespace = codePoint == '\n'.code || codePoint == '\r'.code || codePoint == '\t'.code
            val type = Character.getType(codePoint)
            // CR, LF and tab are exempt; any other ISO control character, C0 or C1, counts as
            // suspicious.
            val isControl = !isWhitespace && Character.isISOControl(codePoint)
            val isNoncharacter = type == Character.UNASSIGNED.toInt() ||
                type == Character.PRIVATE_USE.toInt() ||
                codePoint == 0xfffe || codePoint == 0xffff
            if (isControl || isNoncharacter) suspicious++
            index += Character.charCount(codePoint)
        }
        // The text fails when suspicious code points exceed 1% of the total: 1 in 100 passes, 2 in
        // 100 fail, 1 in 50 fails, and empty text passes.
        if (suspicious > 0 && suspicious * 100L > total.coerceAtLeast(1)) throw unreliable(path)
        // A NUL is rejected even when the suspicious count stays under the 1% limit.
        if (text.contains('\u0000')) throw unreliable(path)
    }

    private fun unreliable(path: String) = failure(
        ProjectErrorCode.UNRELIABLE_TEXT_ENCODING,
        "无法可靠识别文本编码，请转为 UTF-8 后重试",
        path,
    )

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (size < prefix.size) return false
        return prefix.indices.all { this[it] == prefix[it] }
    }

    private val utf8Bom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
    private val utf16LeBom = byteArrayOf(0xFF.toByte(), 0xFE.toByte())
    private val utf16BeBom = byteArrayOf(0xFE.toByte(), 0xFF.toByte())
    private val utf32BeBom = byteArrayOf(0x00, 0x00, 0xFE.toByte(), 0xFF.toByte())
    private val utf32LeBom = byteArrayOf(0xFF.toByte(), 0xFE.toByte(), 0x00, 0x00)
}
