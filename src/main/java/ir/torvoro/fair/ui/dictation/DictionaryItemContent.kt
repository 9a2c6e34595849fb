/*
 * Renders one dictionary row of a lazy list from the word at the given index. Clicking the row
 * stores that word as the one being edited, and deleting launches a database delete by its id.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.WordEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DictionaryItemContent(
    private val items: List<WordEntity>,
    private val coroutineScope: CoroutineScope,
    private val graph: AppGraph,
    private val editing: MutableState<WordEntity?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val w = items[index]
        PairRow(
            first = w.term,
            second = w.replacement.takeIf { it.isNotBlank() }?.let { "← $it" },
            onClick = { editing.value = w },
            onDelete = {
                coroutineScope.launch { graph.db.words().delete(w.id) }
            },
        )
    }
}
