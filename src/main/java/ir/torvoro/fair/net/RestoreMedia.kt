/*
 * Serializable media entry; id, key and url must be present, while size and path default when
 * absent.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class RestoreMedia(
    val id: String,
    val key: String,
    val size: Long = 0,
    val path: String = "",
    val url: String,
)
