package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** Account statistics: [KindCount] records keyed by string. */
@Serializable
data class AccountStats(val records: Map<String, KindCount> = emptyMap())
