/*
 * Serializable batch of records, tagged with the sending device id and app version.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class PushRequest(
    val deviceId: String,
    val appVersion: String,
    val records: List<PushRecord>,
)
