/*
 * Serializable record of a snapshot's key, size, timestamp string and URL.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Input may omit size and at, but key and url are required.
 */
@Serializable
data class RestoreSnapshot(
    val key: String, val size: Long = 0, val at: String = "", val url: String,
)
