/*
 * Serializable record of an app's package name, label and category.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Decoding treats label and category as optional, using their defaults.
 */
@Serializable
data class NevisaApp(
    val packageName: String,
    val label: String = "",
    val category: String? = null,
)
