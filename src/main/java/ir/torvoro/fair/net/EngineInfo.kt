/*
 * Serializable engine entry where only id is required and other text fields default to empty.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class EngineInfo(
    val id: String,
    val label: String = "",
    val note: String = "",
    val models: String = "",
)
