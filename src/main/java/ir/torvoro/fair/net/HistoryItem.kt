package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** One earlier turn of a conversation, sent with a new turn as context. */
@Serializable
data class HistoryItem(val speaker: String, val transcript: String, val translation: String)
