/*
 * Each call looks up one stored turn by index and passes it to TurnBubble. TurnBubble also gets
 * the shared graph, words and player, plus three action objects built from that turn and held
 * across recompositions.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Renders the turn at one list index, wiring its expand, retranslate and speak callbacks into a
 * TurnBubble.
 */
class ReviewConversationItem(
    private val items: kotlin.collections.List<ir.torvoro.fair.data.db.TurnEntity>,
    private val graph: ir.torvoro.fair.AppGraph,
    private val words: ir.torvoro.fair.ui.components.TheirWords,
    private val player: ir.torvoro.fair.ui.media.ScreenPlayer,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val big: androidx.compose.runtime.MutableState<ir.torvoro.fair.data.db.TurnEntity?>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val t = items[index]
        // Each action is remembered against the turn, and also against the coroutine scope and
        // graph where it takes them. The same object therefore survives recomposition and is
        // rebuilt only when one of those keys changes. The expand action receives the shared big
        // state holder.
        TurnBubble(
            graph = graph,
            turn = t,
            words = words,
            player = player,
            onExpand = remember(t) { ir.torvoro.fair.ui.conversation.ReviewBigTurnAction(t, big) },
            onRetranslate = remember(coroutineScope, graph, t) { ir.torvoro.fair.ui.conversation.ReviewRetranslateAction(coroutineScope, graph, t) },
            onSpeak = remember(coroutineScope, graph, t) { ir.torvoro.fair.ui.conversation.ReviewSpeakAction(coroutineScope, graph, t) },
        )
    }
}
