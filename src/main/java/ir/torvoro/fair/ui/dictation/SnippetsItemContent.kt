/*
 * Renders one snippet row in a lazy list, chosen by index. PairRow gets the cue in guillemets, the
 * snippet text and two click handlers. The edit handler writes to the shared editing state. The
 * delete handler works through the coroutine scope and graph.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.SnippetEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Content of one snippet row: the cue in guillemets, the snippet text and two
 * remembered click handlers.
 */
class SnippetsItemContent(
    private val items: List<SnippetEntity>,
    private val coroutineScope: CoroutineScope,
    private val graph: AppGraph,
    private val editing: MutableState<SnippetEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        // Each handler is remembered with its inputs as keys. A new handler object is built only
        // when the snippet, or for the delete handler the scope or graph, changes, so recomposition
        // keeps the same handlers.
        PairRow(
            "«${s.cue}»",
            s.text,
            remember(s) { SnippetEditClick(s, editing) },
            remember(coroutineScope, graph, s) {
                SnippetDeleteClick(
                    coroutineScope,
                    graph,
                    s
                )
            },
        )
    }
}
