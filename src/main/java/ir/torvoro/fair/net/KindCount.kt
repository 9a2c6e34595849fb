/*
 * Serializable live and deleted counts; either field missing from input decodes as zero.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class KindCount(val live: Int = 0, val deleted: Int = 0)
