package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * A snapshot of Nevisa data from a device. Every field has a default, so missing
 * keys decode to empty values. Field names match the serialized keys exactly.
 */
@Serializable
data class NevisaBundle(
    val device: String = "",
    val at: Long = 0L,
    val words: List<NevisaWord> = emptyList(),
    val snippets: List<NevisaSnippet> = emptyList(),
    val apps: List<NevisaApp> = emptyList(),
    val tones: Map<String, String> = emptyMap(),
    val meetings: List<NevisaMeeting> = emptyList(),
    val recovered: List<NevisaMeeting> = emptyList(),
)
