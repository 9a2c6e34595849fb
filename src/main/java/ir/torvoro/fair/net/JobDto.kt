/*
 * Describes one job decoded from JSON; any field the payload omits takes its default.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id must be present; result keeps any JSON shape undecoded.
 */
@Serializable
data class JobDto(
    val id: String,
    val kind: String = "",
    val status: String = "",
    val attempts: Int = 0,
    val model: String? = null,
    val result: JsonElement? = null,   // free-form JSON
    val error: ApiError? = null,
)
