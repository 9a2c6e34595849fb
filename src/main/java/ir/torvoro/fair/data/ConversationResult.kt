/*
 * Serializable container for one conversation's result, pairing text summaries with nested
 * company, product, term and contact records.
 */
package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a key yields an empty value, or
 * "unknown" for interestLevel, instead of failing.
 */
@Serializable
data class ConversationResult(
    val segments: List<AiSegment> = emptyList(),
    val summaryFa: String = "",
    val keyPointsFa: List<String> = emptyList(),
    val company: AiCompany = AiCompany(),
    val products: List<AiProduct> = emptyList(),
    val terms: AiTerms = AiTerms(),
    val contacts: List<AiContact> = emptyList(),
    val followUpsFa: List<String> = emptyList(),
    val interestLevel: String = "unknown",
)
