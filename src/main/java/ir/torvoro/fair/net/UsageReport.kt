/*
 * Bundles usage totals with per-model and per-day breakdowns into one serializable report.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Defaults let missing keys decode to empty values.
 */
@Serializable
data class UsageReport(
    val today: UsageTotals = UsageTotals(),
    val period: UsageTotals = UsageTotals(),
    val total: UsageTotals = UsageTotals(),
    val byModel: List<UsageRow> = emptyList(),
    val perDay: List<UsageTotals> = emptyList(),
)
