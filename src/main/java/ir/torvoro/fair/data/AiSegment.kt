/*
 * Serializable record of five text fields, each defaulting to empty so absent fields still decode.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

@Serializable
data class AiSegment(
    val start: String = "",
    val speaker: String = "",
    val lang: String = "",
    val text: String = "",
    val fa: String = ""
)
