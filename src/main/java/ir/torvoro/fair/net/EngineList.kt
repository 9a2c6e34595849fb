/*
 * Serializable engine list; absent fields decode as default "auto" with no engines.
 */
package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

@Serializable
data class EngineList(
    val default: String = "auto",
    val engines: List<EngineInfo> = emptyList(),
)
