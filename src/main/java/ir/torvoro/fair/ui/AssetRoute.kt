package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** مسیر ناوبری Asset. */
@Serializable
data class AssetRoute(val assetId: String)
