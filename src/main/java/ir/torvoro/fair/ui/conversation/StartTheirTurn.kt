/*
 * Starts a turn for the speaker "them" through the controller.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

internal suspend fun startTheirTurn(controller: ConversationController) = controller.startTurn("them")
