package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/** Result read off a business card. Every field defaults to empty. */
@Serializable
data class CardResult(
    val company: AiCompany = AiCompany(),
    val people: List<AiContact> = emptyList(),
    val booth: String = "",
    val productsZh: String = "",
    val productsFa: String = "",
    val rawText: String = "",
)
