/*
 * Holds one practice lesson's fields, with an insertion-ordered string map of files and sample
 * input lines, both empty by default.
 */
package com.lanrania.module_custom.ui

import java.util.LinkedHashMap

data class PracticeLesson(
    val id: String,
    val title: String,
    val category: String,
    val stageId: String,
    val keyword: String,
    val summary: String,
    val minutes: Int,
    val code: String,
    val files: LinkedHashMap<String, String> = linkedMapOf(),
    val sampleInput: List<String> = emptyList()
)
