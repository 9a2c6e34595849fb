package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/** Server sends errors as `{"error": {...}}`. */
@Serializable
internal data class ErrorEnvelope(val error: ApiError? = null)
