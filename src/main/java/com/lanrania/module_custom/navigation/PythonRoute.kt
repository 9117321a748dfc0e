/*
 * Names each screen of the Python module by a string route and maps a route string back to its
 * enum value.
 */
package com.lanrania.module_custom.navigation

enum class PythonRoute(val routeName: String) {
    PRIVACY("privacy"),
    RUNTIME_INIT("runtime-init"),
    RUNTIME_SPACE("runtime-space"),
    HOME_EMPTY("home-empty"),
    ALL_PROJECTS("all-projects"),
    CREATE("create"),
    IMPORT("import"),
    EDITOR("editor"),
    FILES("files"),
    PRESET_INPUT("preset-input"),
    RUN_INPUT("run-input"),
    RUN_SUCCESS("run-success"),
    RUN_ERROR("run-error"),
    EXTENSION_DETAIL("extension-detail"),
    RECOVERY("recovery"),
    SETTINGS("settings");

    companion object {
        /**
         * Matching is exact and case-sensitive; from("files") gives FILES, while an unknown name
         * such as "Files" falls back to EDITOR.
         */
        fun from(routeName: String): PythonRoute =
            entries.firstOrNull { it.routeName == routeName } ?: EDITOR
    }
}
