/*
 * Holds a decoded translation reply: the translated text, source language and ms.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding still succeeds when a key is absent.
 */
@Serializable
data class TranslateResponse(
    val translation: String = "",
    val sourceLang: String = "",
    val ms: Long = 0
)
