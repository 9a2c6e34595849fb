/*
 * Passes a typed message to the controller's typed call with its arguments unchanged.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.ConversationController

internal suspend fun typeMessage(controller: ConversationController, assetId: String, boothId: String?, who: String, text: String) = controller.typed(assetId, boothId, who, text)
