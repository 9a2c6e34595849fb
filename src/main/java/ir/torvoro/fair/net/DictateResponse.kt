package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * One transcription result from the back-end.
 *
 *   - `text` — the transcribed text.
 *   - `raw`  — the raw transcription.
 *   - `via`  — optional source of the result.
 *   - `ms`   — processing time in milliseconds.
 */
@Serializable
data class DictateResponse(
    val text: String = "",
    val raw: String = "",
    val via: String? = null,
    val ms: Long = 0L,
)
