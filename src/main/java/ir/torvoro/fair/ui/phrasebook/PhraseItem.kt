/*
 * Draws one lazy-list row from a plain phrase list. The row index picks the phrase, and a
 * PhraseCard shows it with a remembered click handler and no delete button.
 */
package ir.torvoro.fair.ui.phrasebook

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.CoroutineScope

class PhraseItem(
    private val items: List<Phrase>,
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context,
    private val shown: MutableState<Phrase?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {

        // The index must lie within items; otherwise this throws.
        val phrase = items[index]
        PhraseCard(
            p = phrase,
            onClick = remember(this@PhraseItem.scope, graph, context, phrase) {
                phraseClickHandler(phrase, scope = this@PhraseItem.scope, shown = shown, graph = graph, context = context)
            }
        )
    }
}
