/*
 * Draws one lazy-list row from a list of phrase and row id pairs. The row index picks the pair,
 * and a PhraseCard shows it with a remembered click handler and a delete button. Both are built
 * from the shared coroutine scope and app graph.
 */
package ir.torvoro.fair.ui.phrasebook

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.CoroutineScope

class PairPhraseItem(
    private val items: List<Pair<Phrase, String>>,
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context,
    private val shown: MutableState<Phrase?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {

        // The index must lie within items; otherwise this throws.
        val (phrase, id) = items[index]
        PhraseCard(
            p = phrase,
            onClick = remember(this@PairPhraseItem.scope, graph, context, phrase) {
                phraseClickHandler(phrase, scope = this@PairPhraseItem.scope, shown = shown, graph = graph, context = context)
            },
            trailing = deletePhraseContent(scope = this@PairPhraseItem.scope, graph = graph, id = id)
        )
    }
}
