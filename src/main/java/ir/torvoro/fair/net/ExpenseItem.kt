package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** 一笔消费 */
@Serializable
data class ExpenseItem(
    val amount: Double = 0.0,
    val currency: String = "CNY",
    val category: String = "other",
    val note: String = "",
    val payment: String = "",
    val daysAgo: Int = 0,
)
