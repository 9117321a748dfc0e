/*
 * Names the encodings ProjectTextDecoder can report for accepted text.
 */
package com.lanrania.module_custom.project

enum class ProjectTextEncoding {
    UTF8,
    UTF8_BOM,
    GB18030,
}
