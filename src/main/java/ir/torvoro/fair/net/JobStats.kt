/*
 * Serializable counts of queued, running and failed jobs; absent fields decode as zero.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class JobStats(val queued: Int = 0, val running: Int = 0, val failed: Int = 0)
