/*
 * Holds one run's resource caps with their defaults, plus the bounds that
 * PythonRunRequestValidator enforces on each cap. Every default lies within its bounds, such as
 * the 15-second timeout inside 1–120 seconds.
 */
package com.lanrania.module_custom.runtime

/** 运行资源上限。 */
data class PythonRunLimits(
    val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    val softStopGraceMs: Long = DEFAULT_SOFT_STOP_GRACE_MS,
    val maxOutputBytes: Int = DEFAULT_MAX_OUTPUT_BYTES,
    val maxMessageBytes: Int = DEFAULT_MAX_MESSAGE_BYTES,
    val maxFiles: Int = DEFAULT_MAX_FILES,
    val maxFileBytes: Int = DEFAULT_MAX_FILE_BYTES,
    val maxProjectBytes: Int = DEFAULT_MAX_PROJECT_BYTES
) {
    companion object {
        const val DEFAULT_TIMEOUT_MS = 15_000L
        const val DEFAULT_SOFT_STOP_GRACE_MS = 750L
        const val DEFAULT_MAX_OUTPUT_BYTES = 1 * 1024 * 1024
        const val DEFAULT_MAX_MESSAGE_BYTES = 256 * 1024
        const val DEFAULT_MAX_FILES = 128
        const val DEFAULT_MAX_FILE_BYTES = 2 * 1024 * 1024
        const val DEFAULT_MAX_PROJECT_BYTES = 8 * 1024 * 1024

        /**
         * Bounds for caps a caller may change: timeout and grace are in milliseconds, message and
         * output sizes in bytes.
         */
        const val MIN_TIMEOUT_MS = 1_000L
        const val MAX_TIMEOUT_MS = 120_000L
        const val MIN_SOFT_STOP_GRACE_MS = 100L
        const val MAX_SOFT_STOP_GRACE_MS = 5_000L
        const val MIN_MESSAGE_BYTES = 8 * 1024
        const val MAX_MESSAGE_BYTES = 512 * 1024
        const val MIN_OUTPUT_BYTES = 4 * 1024
        const val MAX_OUTPUT_BYTES = 2 * 1024 * 1024
        /**
         * The default file count and single-file size already sit at these ceilings, while the 8
         * MiB project default is half of 16 MiB.
         */
        const val MAX_ALLOWED_FILES = 128
        const val MAX_ALLOWED_FILE_BYTES = 2 * 1024 * 1024
        const val MAX_ALLOWED_PROJECT_BYTES = 16 * 1024 * 1024
    }
}
