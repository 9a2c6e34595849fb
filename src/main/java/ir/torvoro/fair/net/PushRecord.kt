/*
 * Serializable description of one changed item, with its payload kept as raw JSON.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A missing deleted field decodes as false.
 */
@Serializable
data class PushRecord(
    val kind: String,
    val id: String,
    val updatedAt: Long,
    val deleted: Boolean = false,
    val data: JsonElement,
)
