/*
 * Holds a probe outcome: success flag, timing, optional models and error.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode.
 */
@Serializable
data class ProbeResult(
    val ok: Boolean = false,
    val ms: Long = 0,
    val models: Map<String, String>? = null,
    val error: ApiError? = null
)
