package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/**
 * Conversation View route: always carries a `boothId`; `assetId` is optional and
 * defaults to null.
 */
@Serializable
data class ConversationRoute(
    val boothId: String,
    val assetId: String? = null,
)
