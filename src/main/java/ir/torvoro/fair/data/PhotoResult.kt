/*
 * Serializable record of a photo's descriptions, visible text, booth, company and products, each
 * defaulting to empty.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * The defaults make every field optional, so decoding still succeeds when a key is missing from
 * the input.
 */
@Serializable
data class PhotoResult(
    val descriptionFa: String = "",
    val visibleText: String = "",
    val visibleTextFa: String = "",
    val booth: String = "",
    val company: String = "",
    val products: List<AiProduct> = emptyList(),
)
