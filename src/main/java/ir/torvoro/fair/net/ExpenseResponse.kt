package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** 服务端响应体 */
@Serializable
data class ExpenseResponse(
    val transcript: String = "",
    val items: List<ExpenseItem> = emptyList(),
    val via: String? = null,
    val ms: Long = 0,
)
