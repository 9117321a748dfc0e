/*
 * Names the two streams a Python run's output text can arrive on.
 */
package com.lanrania.module_custom.runtime

enum class PythonOutputStream { STDOUT, STDERR }
