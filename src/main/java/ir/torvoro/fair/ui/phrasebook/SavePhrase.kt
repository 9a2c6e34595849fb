/*
 * Adds a phrase from two trimmed text states, then dismisses.
 */
package ir.torvoro.fair.ui.phrasebook

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph

private suspend fun savePhrase(
    graph: AppGraph,
    onDismiss: () -> Unit,
    faState: MutableState<String>,
    zhState: MutableState<String>
) {
    graph.repo.addPhrase(faState.value.trim(), zhState.value.trim())
    // Runs only after addPhrase returns; if it throws, this is skipped.
    onDismiss()
}
