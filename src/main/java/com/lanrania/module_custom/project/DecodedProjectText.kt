/*
 * Pairs decoded project text with the encoding that was used to decode it.
 */
package com.lanrania.module_custom.project

data class DecodedProjectText(
    val text: String,
    val encoding: ProjectTextEncoding,
)
