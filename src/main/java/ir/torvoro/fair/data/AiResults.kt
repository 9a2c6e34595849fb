package ir.torvoro.fair.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/**
 * Tolerant JSON decoder for model-generated content: unknown keys ignored,
 * invalid values coerced to defaults, snake_case property names.
 */
val AiJson: Json = Json {
    ignoreUnknownKeys = true
    // A null String value falls back to its empty default.
    coerceInputValues = true
    // Keys are expected as "name_fa" and "lead_time"; camelCase keys are ignored as unknown.
    namingStrategy = JsonNamingStrategy.SnakeCase
}

/** Parse a structured AI payload, returning null (not throwing) on malformed output. */
inline fun <reified T> parseAi(json: String?): T? =
    json?.let { runCatching { AiJson.decodeFromString<T>(it) }.getOrNull() }
