/*
 * Marks practice lessons as completed by storing the current time under each lesson's id in
 * private shared preferences, and reads those ids back.
 */
package com.lanrania.module_custom.ui

import android.content.Context
import androidx.core.content.edit

object PracticeProgressStore {
    private const val PREFS = "pyc_practice_progress"

    fun recordCompleted(context: Context, projectName: String) {
        // Project names that match no lesson are ignored.
        val lesson = PracticeCatalog.lessonForProjectName(projectName) ?: return
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit { putLong(lesson.id, System.currentTimeMillis()) }
    }

    /**
     * Every stored key counts as completed; the timestamps are not read.
     */
    fun completedIds(context: Context): Set<String> =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all.keys

    fun projectName(lesson: PracticeLesson): String = "练习 · ${lesson.title}"
}
