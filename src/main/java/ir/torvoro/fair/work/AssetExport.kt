/*
 * Pairs an asset entity with optional JSON data for serialized export.
 */
package ir.torvoro.fair.work

import ir.torvoro.fair.data.db.AssetEntity
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Since ai defaults to null, decoding accepts input without it.
 */
@Serializable
data class AssetExport(val asset: AssetEntity, val ai: JsonElement? = null)
