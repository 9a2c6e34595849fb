package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.AppGraph

/**
 * Settings-only language mutations:
 *  - [updateLanguage]: writes `settings.language` only.
 *  - [updateSecondLanguage]: writes `settings.secondLanguage` only.
 */

suspend fun updateLanguage(graph: AppGraph, language: String) {
    // Copying the current settings keeps every other field as it was, so only language changes.
    graph.settings.update { it.copy(language = language) }
}

suspend fun updateSecondLanguage(graph: AppGraph, language: String) {
    graph.settings.update { it.copy(secondLanguage = language) }
}
