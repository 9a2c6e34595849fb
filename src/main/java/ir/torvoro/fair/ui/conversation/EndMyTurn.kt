/*
 * Ends the current turn by suspending on the controller's endTurn.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

/**
 * Passes no speaker, so it matches endTheirTurn.
 */
internal suspend fun endMyTurn(controller: ConversationController) = controller.endTurn()
