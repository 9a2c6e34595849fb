package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * A single dictionary entry: a term and the optional replacement for it.
 */
@Serializable
data class DictWord(
    /** Term to look for. */
    val term: String,
    /** Replacement for [term]; may be null. */
    val replacement: String? = null,
)
