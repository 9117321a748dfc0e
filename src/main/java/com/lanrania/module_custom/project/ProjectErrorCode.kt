/*
 * Lists the failure kinds reported through a ProjectError, covering file access, archive contents,
 * size limits, text encoding, naming and storage.
 */
package com.lanrania.module_custom.project

enum class ProjectErrorCode {
    URI_PERMISSION_DENIED,
    URI_UNREADABLE,
    DISPLAY_NAME_UNAVAILABLE,
    UNSUPPORTED_FILE_TYPE,
    UNSAFE_PATH,
    DUPLICATE_PATH,
    EMPTY_ARCHIVE,
    CORRUPT_ARCHIVE,
    /**
     * CountingLimitInputStream raises this once more than its byte limit has been read.
     */
    ARCHIVE_TOO_LARGE,
    TOO_MANY_ARCHIVE_ENTRIES,
    TOO_MANY_FILES,
    FILE_TOO_LARGE,
    PROJECT_TOO_LARGE,
    SUSPICIOUS_COMPRESSION_RATIO,
    UNSUPPORTED_ENCODING,
    UNRELIABLE_TEXT_ENCODING,
    INVALID_PROJECT_NAME,
    INVALID_PROJECT_ID,
    PROJECT_NOT_FOUND,
    CORRUPT_PROJECT,
    STORAGE_UNAVAILABLE,
    STORAGE_WRITE_FAILED,
    STORAGE_READ_FAILED,
}
