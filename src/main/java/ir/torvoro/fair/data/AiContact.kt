package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/** One person an AI result names. Every field defaults to "". */
@Serializable
data class AiContact(
    val name: String = "",
    val nameLatin: String = "",
    val title: String = "",
    val phone: String = "",
    val mobile: String = "",
    val email: String = "",
    val wechat: String = "",
    val whatsapp: String = "",
) {
    /** Nothing that names or reaches the person. */
    val isEmpty: Boolean
        get() = listOf(name, nameLatin, phone, mobile, email, wechat, whatsapp).all { it.isBlank() }
}
