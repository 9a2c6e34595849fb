/*
 * Builds the trailing delete button for a phrase row; a tap launches a coroutine in the given
 * scope that asks the repository to delete the phrase by its id.
 */
package ir.torvoro.fair.ui.phrasebook

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Trailing content of an own phrase's row: its delete button; [id] is the phrase row id. */
internal fun deletePhraseContent(scope: CoroutineScope, graph: AppGraph, id: String): @Composable () -> Unit =
    { DeletePhraseButton(scope, graph, id) }

@Composable
private fun DeletePhraseButton(
    scope: CoroutineScope,
    graph: AppGraph,
    id: String
) {
    // Deletion runs in the caller's scope, so the click returns at once, and no confirmation is
    // asked.
    IconButton(onClick = { scope.launch { graph.repo.deletePhrase(id) } }) {
        Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}
