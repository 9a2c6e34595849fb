package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** One page of pull results. */
@Serializable
data class PullPage(val records: List<PulledRecord> = emptyList(), val next: Long = 0, val more: Boolean = false)
