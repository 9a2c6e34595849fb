/*
 * Holds a set of job settings whose fields are all nullable and default to null, encoded and
 * decoded with kotlinx.serialization.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding succeeds when any key is absent and leaves that
 * field null.
 */
@Serializable
data class JobParams(
    val myLang: String? = null,
    val theirLang: String? = null,
    val event: String? = null,
    val booth: String? = null,
    val company: String? = null,
    val products: String? = null,
    val notes: String? = null,
    val turns: List<JobTurn>? = null,
    val qr: List<String>? = null,
    val mode: String? = null,
    val lang: String? = null,
    val title: String? = null,
    val people: List<String>? = null,
)
