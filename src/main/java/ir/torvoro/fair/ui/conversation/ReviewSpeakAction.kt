/*
 * Returns an action that launches a coroutine in scope to speak the turn's translation in its
 * target language.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal fun ReviewSpeakAction(
    scope: CoroutineScope,
    graph: AppGraph,
    turn: TurnEntity,
): () -> Unit =
    {
        scope.launch {
            // This action gives no feedback on failure; speakTurn shows a toast when say returns
            // false.
            graph.voice.say(turn.translation, turn.targetLang, turn.id)
        }
    }
