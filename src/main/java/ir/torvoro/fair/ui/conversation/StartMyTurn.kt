/*
 * Starts a turn for the speaker "me" through the controller.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

internal suspend fun startMyTurn(controller: ConversationController) = controller.startTurn("me")
