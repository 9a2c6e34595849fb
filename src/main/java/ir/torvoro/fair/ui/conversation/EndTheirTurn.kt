/*
 * Ends the current turn through the controller's endTurn, passing no speaker.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

internal suspend fun endTheirTurn(controller: ConversationController) = controller.endTurn()
