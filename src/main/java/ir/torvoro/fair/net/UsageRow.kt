package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** Usage for a single model and task type. */
@Serializable
data class UsageRow(
    val model: String,
    val task: String,
    val calls: Long = 0,
    val input: Long = 0,
    val output: Long = 0,
    val costUsd: Double? = null,
)
