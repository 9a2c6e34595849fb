/*
 * Stops the conversation by suspending on the controller's stop.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

internal suspend fun stopConversation(controller: ConversationController) = controller.stop()
