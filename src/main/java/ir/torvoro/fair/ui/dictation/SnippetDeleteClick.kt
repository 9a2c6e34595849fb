/*
 * A no-argument handler that launches a coroutine in the given scope on each call. That coroutine
 * deletes the captured snippet by its id.
 */
package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.SnippetEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnippetDeleteClick(
    private val coroutineScope: CoroutineScope,
    private val graph: AppGraph,
    private val snippet: SnippetEntity,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { graph.db.snippets().delete(snippet.id) }
    }
}
