/*
 * Serializable summary text and item list; absent fields decode as empty.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

@Serializable
data class ReadResult(
    val summary: String = "",
    val items: List<ReadItem> = emptyList(),
)
