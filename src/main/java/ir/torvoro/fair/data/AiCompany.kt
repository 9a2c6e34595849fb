package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/**
 * One company entry. Every field defaults to an empty string, so keys missing
 * from the serialized form decode to "".
 */
@Serializable
data class AiCompany(
    val nameZh: String = "",
    val nameEn: String = "",
    val nameFa: String = "",
    val website: String = "",
    val address: String = "",
    val city: String = "",
    val booth: String = "",
)
