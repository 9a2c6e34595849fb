package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Request body for a text-to-speech call.
 *
 * @property text The text to speak.
 * @property lang Language tag of the voice.
 */
@Serializable
internal data class TtsRequest(
    val text: String,
    val lang: String,
)
