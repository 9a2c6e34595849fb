/*
 * Read reply: summary, ReadItem list, optional via, ms; absent fields take defaults.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.ReadItem
import kotlinx.serialization.Serializable

@Serializable
data class ReadResponse(
    val summary: String = "",
    val items: List<ReadItem> = emptyList(),
    val via: String? = null,
    val ms: Long = 0,
)
