package ir.torvoro.fair.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A single recorded meeting. */
@Serializable
data class NevisaMeeting(
    val id: String,
    val title: String = "",
    val lang: String = "",
    val startedAt: Long = 0,
    val durationMs: Long = 0,
    val transcript: String = "",
    /** Digest of the meeting, if present. */
    val digest: JsonObject? = null,
    /** Key for the audio, if present. */
    val audioKey: String? = null,
    /** URL for the audio, if present. */
    val audioUrl: String? = null
)
