/*
 * Builds the row lambda for a lazy conversation list: it reads the turn at the given index and
 * renders it with TurnBubble. Three callbacks are built for that row: open the turn as big,
 * retranslate it and speak it. Each callback is remembered with the turn as a key, so it is
 * rebuilt only when the row's turn or its captured collaborators change.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.ui.components.TheirWords
import ir.torvoro.fair.ui.media.ScreenPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal fun LiveConversationItem(
    items: List<TurnEntity>,
    graph: AppGraph,
    words: TheirWords,
    player: ScreenPlayer,
    scope: CoroutineScope,
    controller: ConversationController,
    speak: (TurnEntity) -> Unit,
    big: MutableState<TurnEntity?>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val turn = items[index]
        val openBig = remember<() -> Unit>(turn) { { big.value = turn } }
        val retranslate = remember<() -> Unit>(scope, controller, turn) {
            {
                // Translation is suspend work, so it runs in the passed scope instead of in the
                // click handler itself.
                scope.launch {
                    // A copy with status set to pending is passed; the remembered turn is left
                    // unchanged.
                    controller.translateTurn(turn.copy(status = "pending"))
                }
            }
        }
        val speakTurn = remember<() -> Unit>(speak, turn) { { speak(turn) } }
        TurnBubble(graph, turn, words, player, openBig, retranslate, speakTurn)
    }
