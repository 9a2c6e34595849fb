/*
 * Carries a brochure's extracted company, summary, highlights, products, contacts and raw text as
 * one serializable value.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when fields are missing.
 */
@Serializable
data class BrochureResult(
    val company: AiCompany = AiCompany(),
    val summaryFa: String = "",
    val highlightsFa: List<String> = emptyList(),
    val products: List<AiProduct> = emptyList(),
    val contacts: List<AiContact> = emptyList(),
    val rawText: String = "",
)
