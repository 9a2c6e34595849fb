package ir.torvoro.fair.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One record of a pull page, with its payload as JSON. */
@Serializable
data class PulledRecord(
    val kind: String,
    val id: String,
    val updatedAt: Long,
    val deleted: Boolean = false,
    val seq: Long,
    val data: JsonElement,
)
