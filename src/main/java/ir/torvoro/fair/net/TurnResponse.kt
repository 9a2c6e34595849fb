/*
 * Serializable holder pairing a turn's transcript and translation with their language fields.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to the empty-string or zero defaults.
 */
@Serializable
data class TurnResponse(
    val transcript: String = "",
    val sourceLang: String = "",
    val translation: String = "",
    val targetLang: String = "",
    val ms: Long = 0L,
)
