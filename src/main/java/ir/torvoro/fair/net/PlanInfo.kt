package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** User plan/quota usage + active state. */
@Serializable
data class PlanInfo(
    val days: Int = 0,
    val cap: Long = 0,
    val started: Boolean = false,
    val endsAt: Long? = null,
    val active: Boolean = true,
    val used: Long = 0,
    val cycleEnd: Long? = null
)
