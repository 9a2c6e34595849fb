/*
 * Serializable snippet in which only cue is required when decoding; text and createdAt fall back
 * to defaults.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class NevisaSnippet(
    val cue: String,
    val text: String = "",
    val createdAt: Long = 0,
)
