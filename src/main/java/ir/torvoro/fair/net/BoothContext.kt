/*
 * Serializable booth description whose five text fields are all optional, defaulting to null when
 * absent.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class BoothContext(
    val event: String? = null,
    val booth: String? = null,
    val company: String? = null,
    val products: String? = null,
    val notes: String? = null,
)
