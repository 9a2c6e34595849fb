package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.AppGraph

/**
 * Settings-only language mutations:
 *  - [updateLanguage]: writes `settings.dictLang` only.
 *  - [updateSecondLanguage]: writes `settings.dictTo` only.
 */

suspend fun updateLanguage(graph: AppGraph, language: String) {
    // Copying the current settings keeps every other field as it was, so only dictLang changes.
    graph.settings.update { it.copy(dictLang = language) }
}

suspend fun updateSecondLanguage(graph: AppGraph, language: String) {
    graph.settings.update { it.copy(dictTo = language) }
}
