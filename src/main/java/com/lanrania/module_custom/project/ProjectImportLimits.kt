/*
 * Sets the count, size, compression-ratio and name-length limits for a project import. Sizes are
 * in bytes and lengths in characters, and the values are checked on construction.
 */
package com.lanrania.module_custom.project

data class ProjectImportLimits(
    val maxFiles: Int = 128,
    val maxArchiveEntries: Int = 512,
    val maxSingleFileBytes: Long = 2 * 1024 * 1024,
    val maxProjectBytes: Long = 12 * 1024 * 1024,
    val maxArchiveBytes: Long = 16 * 1024 * 1024,
    val maxCompressionRatio: Double = 150.0,
    val maxRelativePathChars: Int = 240,
    val maxPathSegmentChars: Int = 96,
    val maxProjectNameChars: Int = 60,
) {
    /**
     * Construction throws IllegalArgumentException unless every count and size is positive,
     * entries are at least files, project bytes are at least single-file bytes and the ratio is at
     * least 1.
     */
    init {
        require(maxFiles > 0)
        require(maxArchiveEntries >= maxFiles)
        require(maxSingleFileBytes > 0)
        require(maxProjectBytes >= maxSingleFileBytes)
        require(maxArchiveBytes > 0)
        require(maxCompressionRatio >= 1.0)
        require(maxRelativePathChars > 0)
        require(maxPathSegmentChars > 0)
        require(maxProjectNameChars > 0)
    }
}
