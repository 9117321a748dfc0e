/*
 * Describes the runtime and Python versions and whether realtime input and soft interrupts are
 * supported.
 */
package com.lanrania.module_custom.runtime

data class PythonRuntimeCapabilities(
    val runtimeVersion: String,
    val pythonVersion: String,
    val supportsRealtimeInput: Boolean,
    val supportsSoftInterrupt: Boolean,
) {
    companion object {
        /**
         * Fallback value with both feature flags turned off.
         */
        val UNKNOWN = PythonRuntimeCapabilities(
            runtimeVersion = "",
            pythonVersion = "",
            supportsRealtimeInput = false,
            supportsSoftInterrupt = false,
        )
    }
}
