/*
 * Serializable container holding a list of NevisaBundle values.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * When the bundles key is absent, decoding falls back to an empty list.
 */
@Serializable
data class NevisaHandoff(
    val bundles: List<NevisaBundle> = emptyList()
)
