package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Account summary: balance and the plan the account is on (embedded).
 * [unlimited] defaults to true when absent.
 */
@Serializable
data class AccountAccess(
    val known: Boolean = false,
    val balance: Long? = null,
    val unlimited: Boolean = true,
    val plan: PlanInfo? = null,
)
