/*
 * Codes that classify a non-fatal project warning by its kind.
 */
package com.lanrania.module_custom.project

enum class ProjectWarningCode { GB18030_CONVERTED_TO_UTF8, CORRUPT_PROJECT_SKIPPED }
