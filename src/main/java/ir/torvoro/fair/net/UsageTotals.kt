/*
 * Serializable usage totals; omitted fields decode to zero counts or null cost and date.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class UsageTotals(
    val calls: Long = 0,
    val input: Long = 0,
    val output: Long = 0,
    val costUsd: Double? = null,
    val date: String? = null,
)
