package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

// ── wire types ─────────────────────────────────────────────────────────────
// context/mode/engine are only sent when they differ from their defaults.
@Serializable
internal data class TranslateRequest(
    val text: String,
    val source: String,
    val target: String,
    val context: BoothContext? = null,
    val mode: String = "fair",
    val engine: String? = null,
)
