/*
 * Serializable error payload; each field has a default, so decoding succeeds when keys are
 * missing.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String = "",
    val message: String = "",
    val retryable: Boolean = false,
)
