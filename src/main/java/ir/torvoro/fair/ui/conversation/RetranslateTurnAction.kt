/*
 * Click handler that sends a turn back for translation on the given coroutine scope.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.db.TurnEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RetranslateTurnAction(private val scope: CoroutineScope, private val controller: ConversationController, private val entity: TurnEntity) : () -> Unit {
    override fun invoke() {
        // Sends a copy with status "pending" and returns at once, leaving the held entity
        // unchanged.
        scope.launch { controller.translateTurn(entity.copy(status = "pending")) }
    }
}
