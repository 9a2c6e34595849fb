/*
 * Carries a voice note's transcript, language, summary and action items, serializable with
 * kotlinx.serialization.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes, leaving that field empty.
 */
@Serializable
data class VoiceNoteResult(
    val transcript: String = "",
    val lang: String = "",
    val summaryFa: String = "",
    val actionItemsFa: List<String> = emptyList(),
)
