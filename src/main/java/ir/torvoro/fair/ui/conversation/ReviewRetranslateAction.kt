/*
 * Returns an action that launches a coroutine in scope to run translation of a turn again through
 * graph.conversations.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal fun ReviewRetranslateAction(
    scope: CoroutineScope,
    graph: AppGraph,
    turn: TurnEntity,
): () -> Unit =
    {
        scope.launch {
            // The status is reset to pending on a copy; the captured turn is not altered.
            graph.conversations.translateTurn(turn.copy(status = "pending"))
        }
    }
