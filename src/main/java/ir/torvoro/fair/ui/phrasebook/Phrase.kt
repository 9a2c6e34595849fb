/*
 * Holds one phrasebook entry as two immutable strings, fa and zh, compared by value.
 */
package ir.torvoro.fair.ui.phrasebook

data class Phrase(
    val fa: String,
    val zh: String,
)
