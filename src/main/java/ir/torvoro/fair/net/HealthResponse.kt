/*
 * Holds a health check reply; every field has a default, so absent keys still decode.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The ai field stays raw JSON, so its shape is not fixed here.
 */
@Serializable
data class HealthResponse(
  val ok: Boolean = false,
  val version: String = "",
  val device: String? = null,
  val ai: JsonObject? = null,
  val jobs: JobStats? = null,
  val probe: ProbeResult? = null,
)
