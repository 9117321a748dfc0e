/*
 * Categories of failure that PythonRunFailure records in its kind field.
 */
package com.lanrania.module_custom.runtime

enum class PythonRunFailureKind {
    INITIALIZATION,
    PYTHON_EXCEPTION,
    TIMEOUT,
    STOPPED,
    PROTOCOL,
    RENDERER,
    INTERNAL,
}
