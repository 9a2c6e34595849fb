/*
 * Serializable plan pairing an optional snapshot with media entries and an expiry; every field
 * defaults when absent.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class RestorePlan(
    val snapshot: RestoreSnapshot? = null,
    val media: List<RestoreMedia> = emptyList(),
    val expiresAt: Long = 0,
)
