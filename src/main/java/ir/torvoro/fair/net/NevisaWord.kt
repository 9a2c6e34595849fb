/*
 * Serializable term and replacement pair; only term must be present when decoding, other fields
 * take defaults.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class NevisaWord(
    val term: String,
    val replacement: String = "",
    val createdAt: Long = 0,
)
