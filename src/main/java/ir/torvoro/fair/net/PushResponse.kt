/*
 * Push reply counts and server time; absent fields decode as zero.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class PushResponse(
    val received: Int = 0,
    val written: Int = 0,
    val serverTime: Long = 0,
)
