package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * Product entry decoded from AI structured responses. Every field defaults to
 * an empty string so missing keys still decode.
 */
@Serializable
data class AiProduct(
    val name: String = "",
    val nameFa: String = "",
    val model: String = "",
    val specs: String = "",
    val price: String = "",
    val currency: String = "",
    val incoterm: String = "",
    val moq: String = "",
    val leadTime: String = "",
    val notesFa: String = "",
)
