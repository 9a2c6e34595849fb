/*
 * Serializable turn of four required strings; decoding fails if any is absent.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class JobTurn(val speaker: String, val lang: String, val text: String, val fa: String)
